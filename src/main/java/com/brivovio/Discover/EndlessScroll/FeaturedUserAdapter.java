/*
 * Lists a fixed array of users, one user cell per entry. The adapter only creates and recycles
 * holders. Each bind hands the holder, the user and the selection handler to one shared
 * FeaturedUserViewModel, which fills the views and wires the taps. The inner UserViewHolder looks
 * up its views once at creation, so binding only sets content.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.Models.User;
import com.brivovio.R;

public class FeaturedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private User[] mUsers;
    private Context mContext;
    /**
     * Created once with the adapter and reused for every bind.
     */
    private FeaturedUserViewModel mViewModel = new FeaturedUserViewModel();
    private DiscoverEndlessSelectionHandler selectionHandler;

    public FeaturedUserAdapter(User [] users, DiscoverEndlessSelectionHandler selectionHandler, Context context) {
        mContext = context;
        mUsers = users;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_user_side_scroll_user_cell, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Unlike the task adapter, no listener is set on the whole row here. The view model
        // attaches listeners to the name and the follow button instead.
        final User user = mUsers[position];
        mViewModel.bindUser(user, (UserViewHolder) holder, selectionHandler, mContext);
    }

    @Override
    public int getItemCount() {
        return mUsers.length;
    }

    /**
     * FeaturedUserViewModel reads these public fields directly, so renaming a field means changing
     * that class too.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView mNameTextView;
        public TextView mLocationTextView;
        public TextView mBioTextView;
        public ImageButton mFollowButton;
        public RoundedImageView mAvatarImageView;

        public UserViewHolder(View view) {
            super(view);
            // Each id must exist in featured_user_side_scroll_user_cell. findViewById returns null
            // for an id it cannot find, and bindUser would then fail when it sets that view.
            mAvatarImageView = (RoundedImageView)view.findViewById(R.id.featuredSideUserAvatarImageView);
            mNameTextView = (TextView)view.findViewById(R.id.featuredSideUserNameTextView);
            mFollowButton = (ImageButton) view.findViewById(R.id.featuredSideUserFollowButton);
            mBioTextView = (TextView) view.findViewById(R.id.featuredSideUserBio);
            mLocationTextView = (TextView) view.findViewById(R.id.featuredSideLocationTextView);
        }
    }
}
