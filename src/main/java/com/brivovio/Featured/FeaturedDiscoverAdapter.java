/*
 * Turns a list of FeaturedItem objects into RecyclerView cells. Each item's type picks one of
 * three view types, and each view type inflates its own layout and holder. All filling of the
 * cells is handed to FeaturedDiscoverCellViewModel, which gets the holder, the item, its position
 * and the selection handler. The activity owns the list and replaces the public featuredItems
 * field when data arrives. The selection handler is also cast to Context for image loading, so it
 * must be a Context such as the activity.
 */
package com.brivovio.Featured;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.MainFeed.ODTImageView;
import com.brivovio.Models.FeaturedItem;
import com.brivovio.R;

import java.util.ArrayList;

public class FeaturedDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The list starts empty, so getItemCount returns 0 and nothing is drawn until the activity
     * assigns the loaded list.
     */
    public ArrayList<FeaturedItem> featuredItems = new ArrayList<>();
    private static final int FEATURED_USER = 3;
    private static final int FEATURED_PHOTO = 2;
    private static final int FEATURED_TASK = 1;

    private FeaturedDiscoverSelectionHandler mSelectionHandler;
    private FeaturedDiscoverCellViewModel mViewModel;
    private DisplayMetrics mDisplayMetrics;

    /**
     * An unknown type maps to 999. onCreateViewHolder treats that as a task cell, and
     * bindFeaturedItem's default branch then leaves the cell unfilled.
     */
    @Override
    public int getItemViewType(int position) {
        FeaturedItem featuredItem = featuredItems.get(position);

        int itemViewType;
        switch (featuredItem.getType()) {
            case user:
                itemViewType = FEATURED_USER;
                break;
            case photo:
                itemViewType = FEATURED_PHOTO;
                break;
            case task:
                itemViewType = FEATURED_TASK;
                break;
            default:
                itemViewType = 999;
                break;
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // The view types tested here must match the casts in
        // FeaturedDiscoverCellViewModel.bindFeaturedItem, or binding throws ClassCastException.
        if (viewType == FEATURED_USER) {
            View featuredUserView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_user_cell, parent, false);
            viewHolder = new UserViewHolder(featuredUserView);

        } else if (viewType == FEATURED_PHOTO) {
            View featuredPhotoView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_photo_cell, parent, false);
            viewHolder = new PhotoViewHolder(featuredPhotoView);
        } else {
            View featuredTaskView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_task_cell, parent, false);
            viewHolder = new FeaturedTaskViewHolder(featuredTaskView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The handler doubles as the Context because bindFeaturedItem and bindUser cast it for
        // image loading. The position is passed so bindUser can choose margins from it.
        mViewModel.bindFeaturedItem((Context)mSelectionHandler, viewHolder, featuredItems.get(position), mSelectionHandler, position);
    }

    @Override
    public int getItemCount() {
        return featuredItems.size();
    }

    /**
     * The display metrics go to the view model, which uses them to size photo cells.
     */
    public FeaturedDiscoverAdapter(FeaturedDiscoverSelectionHandler selectionHandler, DisplayMetrics displayMetrics) {
        mSelectionHandler = selectionHandler;
        mViewModel = new FeaturedDiscoverCellViewModel(displayMetrics);
        mDisplayMetrics = displayMetrics;
    }

    /**
     * The holder registers itself as the row click listener, but its onClick does nothing. Photo
     * taps are handled by the listener bindPhoto puts on the image view.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView mUserAvatarImageView;
        TextView mUserNameTextView;
        ODTImageView mPhotoImageView;

        public PhotoViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            mPhotoImageView = (ODTImageView) v.findViewById(R.id.featuredPhotoImageView);
            mUserAvatarImageView =
                    (RoundedImageView) v.findViewById(R.id.featuredPhotoUserAvatarImageView);
            mUserNameTextView = (TextView) v.findViewById(R.id.featuredPhotoUserNameTextView);
        }

        @Override
        public void onClick(View v) { }
    }


    /**
     * bindUser replaces this holder's row listener with one that calls didSelectUser, and it also
     * sets the follow button's listener. Its fields are public because the view model fills them
     * from outside the adapter.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RoundedImageView mUserAvatarImageView;
        public TextView mUsernameTextView;
        public TextView mBioTextView;
        public ImageButton mFollowButton;
        public View mBottomRule;
        public RelativeLayout mLayout;

        public UserViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            mUserAvatarImageView = (RoundedImageView) v.findViewById(R.id.featuredUserAvatarImageView);
            mUsernameTextView = (TextView) v.findViewById(R.id.featuredUserNameTextView);
            mBioTextView = (TextView) v.findViewById(R.id.featuredUserBio);
            mFollowButton = (ImageButton) v.findViewById(R.id.featuredUserFollowButton);
            mBottomRule = v.findViewById(R.id.featuredUserBottomRule);
            mLayout = (RelativeLayout) v.findViewById(R.id.featuredUserLayout);
        }

        @Override
        public void onClick(View v) {
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
