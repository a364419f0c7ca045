/*
 * Fills one featured cell from its FeaturedItem. bindFeaturedItem reads the cell's staggered-grid
 * layout params, makes user and task cells span both columns, and casts the holder to the class
 * the adapter created for that item type. Photo cells are sized from the photo's aspect ratio and
 * the screen metrics before the image loads. Task cells load their lead photo and title. User
 * cells get margins chosen by list position, an avatar, a name, a bio and a follow button whose
 * tap updates the user through the selection handler and immediately binds the row again. All
 * images go through the inherited setPhotoViewImage.
 */
package com.brivovio.Featured;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.Models.FeaturedItem;
import com.brivovio.Models.PhotoAspectUrl;
import com.brivovio.R;
import com.brivovio.Utilities.AspectRatio;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class FeaturedDiscoverCellViewModel extends ODTAdapterViewModel {
    private DisplayMetrics mDisplayMetrics;

    public FeaturedDiscoverCellViewModel(DisplayMetrics displayMetrics) {
        mDisplayMetrics = displayMetrics;
    }

    public void bindFeaturedItem(final Context context, RecyclerView.ViewHolder viewHolder, final FeaturedItem featuredItem, final FeaturedDiscoverSelectionHandler selectionHandler, int position) {

        // This cast holds only while the RecyclerView uses a StaggeredGridLayoutManager, as
        // FeaturedDiscoverActivity sets up.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView
                        .getLayoutParams();

        // This switch mirrors the adapter's getItemViewType, so each cast below meets the holder
        // class inflated for that type.
        switch (featuredItem.getType()) {
            case user:
                layoutParams.setFullSpan(true);
                bindUser((FeaturedDiscoverAdapter.UserViewHolder)viewHolder, featuredItem, selectionHandler, position);
                break;
            case photo:
                bindPhoto(context, (FeaturedDiscoverAdapter.PhotoViewHolder)viewHolder, featuredItem, selectionHandler);
                break;
            case task:
                layoutParams.setFullSpan(true);
                bindTask(context, (FeaturedTaskViewHolder)viewHolder, featuredItem, selectionHandler);
                break;
            default:
                break;
        }
    }

    private void bindPhoto(final Context context, FeaturedDiscoverAdapter.PhotoViewHolder viewHolder,
                           final FeaturedItem featuredItem,
                           final FeaturedDiscoverSelectionHandler selectionHandler) {


        // When the full name is null the text view is left unchanged, not cleared.
        if (featuredItem.getPhoto().getUser().getFullName() != null) {
            viewHolder.mUserNameTextView.setText(featuredItem.getPhoto().getUser().getFullName());
        }

        // Only the photo image opens the listing. The holder's own row listener does nothing.
        viewHolder.mPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.didSelectPhoto(featuredItem.getPhoto());
            }
        });

        AspectRatio aspectRatio = featuredItem.getPhoto().getImageSize();
        PhotoAspectUrl photoAspectUrl =
                new PhotoAspectUrl(mDisplayMetrics, aspectRatio, featuredItem.getPhoto().getImageUrl(), 2);

        /* Size the photo view to the photo's aspect ratio before loading the image. */
        LinearLayout.LayoutParams photoLayoutParams = new LinearLayout.LayoutParams(
                Math.round(photoAspectUrl.photoLayoutWidth), Math.round(photoAspectUrl.photoHeight));

        viewHolder.mPhotoImageView.setLayoutParams(photoLayoutParams);

        setPhotoViewImage(viewHolder.mPhotoImageView, photoAspectUrl.imageUrl, false, context);
        setPhotoViewImage(viewHolder.mUserAvatarImageView, featuredItem.getPhoto().getUser().getProfileImageUrl(), true, context);
    }

    /**
     * The task image view's current height is used for sizing. getHeight returns 0 until the view
     * has been laid out, so a newly inflated cell passes 0.
     */
    private void bindTask(Context context, FeaturedTaskViewHolder viewHolder, final FeaturedItem featuredItem, final FeaturedDiscoverSelectionHandler selectionHandler) {

        PhotoAspectUrl photoAspectUrl =
                new PhotoAspectUrl(mDisplayMetrics, viewHolder.mTaskImageView.getHeight(), featuredItem.getTask().getLeadPhotoUrl());

        setPhotoViewImage(viewHolder.mTaskImageView, photoAspectUrl.imageUrl, false, context);
        // Only the task image opens the task overview.
        viewHolder.mTaskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.didSelectTask(featuredItem.getTask());
            }
        });
        viewHolder.mTitleTextView.setText(featuredItem.getTask().getDescription());
    }

    private void bindUser(final FeaturedDiscoverAdapter.UserViewHolder viewHolder, final FeaturedItem featuredItem, final FeaturedDiscoverSelectionHandler selectionHandler, final int position) {

        int topMargin = 0;
        int bottomMargin = 0;

        // The positions are compared exactly. For example, position 17 gets bottom margin 15 and a
        // visible rule, position 15 gets top margin 10 and no rule, and position 35 falls to the
        // else branch with no margins and no rule.
        if (position == 8 || position==17 || position ==26) {
            topMargin = 0;
            bottomMargin = 15;
            viewHolder.mBottomRule.setVisibility(View.VISIBLE);
        } else if (position == 6 ||position == 15 || position ==24) {
            topMargin = 10;
            viewHolder.mBottomRule.setVisibility(View.GONE);
        } else {
            viewHolder.mBottomRule.setVisibility(View.GONE);
        }

        // Both margins start at 0, so every bind resets all four margins and a recycled row keeps
        // none of the values it had for another position.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        params.setMargins(0, topMargin, 0, bottomMargin);

        // The selection handler is cast to Context here, so it must be the hosting activity or
        // another Context.
        setPhotoViewImage(viewHolder.mUserAvatarImageView, featuredItem.getUser().getProfileImageUrl(), true, (Context)selectionHandler);

        viewHolder.mUsernameTextView.setText(featuredItem.getUser().getFullName());
        // A null bio empties the text. A non-null bio is trimmed before display.
        if (featuredItem.getUser().getBio() != null) {
            viewHolder.mBioTextView.setText(featuredItem.getUser().getBio().trim());
        } else {
            viewHolder.mBioTextView.setText("");
        }

        // This replaces the listener that UserViewHolder set on its row in its constructor.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.didSelectUser(featuredItem.getUser());
            }
        });

        if (featuredItem.getUser() != null) {
            View.OnClickListener followUnFollowClickListener;
            // The icon flips as soon as the button is tapped. The row is then bound again, which
            // picks the opposite action from the flag the handler has updated.
            if (featuredItem.getUser().getFollowingThem()) {
                viewHolder.mFollowButton.setImageResource(R.drawable.following_button);
                followUnFollowClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.mFollowButton.setImageResource(R.drawable.follow_button);
                        selectionHandler.didUnFollowUser(featuredItem.getUser());
                        bindUser(viewHolder, featuredItem, selectionHandler, position);
                    }
                };
            } else {
                viewHolder.mFollowButton.setImageResource(R.drawable.follow_button);
                followUnFollowClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewHolder.mFollowButton.setImageResource(R.drawable.following_button);
                        selectionHandler.didFollowUser(featuredItem.getUser());
                        bindUser(viewHolder, featuredItem, selectionHandler, position);
                    }
                };
            }
            // Each bind installs one new listener in place of the previous one, so a tap only ever
            // triggers the action that matches the current flag.
            viewHolder.mFollowButton.setOnClickListener(followUnFollowClickListener);
        }
    }
}
