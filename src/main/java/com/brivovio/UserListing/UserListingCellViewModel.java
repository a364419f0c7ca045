/*
 * Fills a user row and drives its follow button as a two-state toggle. Binding shows the photo,
 * name and "@"-prefixed username, then picks the listener for the user's current follow flag. Each
 * tap flips the icon, reports the change to the UserSelectionManager and installs the opposite
 * listener, so repeated taps alternate between follow and unfollow.
 */
package com.brivovio.UserListing;

import android.content.Context;
import android.view.View;

import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class UserListingCellViewModel extends ODTAdapterViewModel {

    public void bindUserToCell(UserListingAdapter.ViewHolder viewHolder,
                                      User user,
                                      UserSelectionManager userSelectionManager,
                                      Context c) {
        // Image loading is inherited from ODTAdapterViewModel.
        setPhotoViewImage(viewHolder.mAvatarImageView, user.getProfileImageUrl(), true, c);
        // Only non-null values are written; a null name or username leaves the view's text as it
        // was.
        if (user.getFullName() != null) {
            viewHolder.mNameTextView.setText(user.getFullName());
        }
        if (user.getUsername() != null) {
            // For example, a username of "abc" is shown as "@abc".
            String username = "@" + user.getUsername();
            viewHolder.mUserNameTextView.setText(username);
        }
        // A followed user gets the listener that unfollows on tap, and the reverse; a listener is
        // set on every bind, so a recycled row never keeps the previous user's handler.
        if (user.getFollowingThem()) {
            setFollowClickListener(viewHolder, user, userSelectionManager);
        } else {
            setUnFollowClickListener(viewHolder, user, userSelectionManager);
        }
    }

    private void setFollowClickListener(final UserListingAdapter.ViewHolder viewHolder,
                                        final User user,
                                        final UserSelectionManager userSelectionManager) {
        viewHolder.mFollowUnfollowButton.setImageResource(R.drawable.following_button);
        viewHolder.mFollowUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.mFollowUnfollowButton.setImageResource(R.drawable.follow_button);
                userSelectionManager.unfollowUser(user);
                setUnFollowClickListener(viewHolder, user, userSelectionManager);
            }
        });
    }

    private void setUnFollowClickListener(final UserListingAdapter.ViewHolder viewHolder,
                                          final User user,
                                          final UserSelectionManager userSelectionManager) {
        viewHolder.mFollowUnfollowButton.setImageResource(R.drawable.follow_button);
        viewHolder.mFollowUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.mFollowUnfollowButton.setImageResource(R.drawable.following_button);
                userSelectionManager.followUser(user);
                setFollowClickListener(viewHolder, user, userSelectionManager);
            }
        });
    }
}
