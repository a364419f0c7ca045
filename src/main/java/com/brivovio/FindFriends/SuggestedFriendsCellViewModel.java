/*
 * Fills one suggested-user row and wires its toggle. bindUser sets the avatar, name, @username and
 * the check state from the user's follow flag. It then installs a listener that turns toggles into
 * follow or unfollow calls on the UserSelectionManager.
 */
package com.brivovio.FindFriends;

import android.content.Context;

import com.brivovio.Models.User;
import com.brivovio.Signup.ToggleRadioButton.ToggleRadioButton;
import com.brivovio.Signup.ToggleRadioButton.ToggleRadioListener;
import com.brivovio.UserListing.UserSelectionManager;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class SuggestedFriendsCellViewModel extends ODTAdapterViewModel {

    public void bindUser(SuggestedFriendsAdapter.UserViewHolder viewHolder, final User user,
                         final UserSelectionManager userSelectionManager) {
        if (user.getProfileImageUrl() != null) {
            // The manager also serves as the Context for image loading, so it must be a Context.
            setPhotoViewImage(viewHolder.mAvatarImageView, user.getProfileImageUrl(), true, (Context) userSelectionManager);
        }
        if (user.getFullName() != null) {
            viewHolder.mNameTextView.setText(user.getFullName());
        }
        if (user.getUsername() != null) {
            String usernameText = "@" + user.getUsername();
            viewHolder.mUsernameTextView.setText(usernameText);
            // A null follow flag shows as unchecked.
            if (user.getFollowingThem() != null) {
                if (user.getFollowingThem()) {
                    viewHolder.mSelectionRadioButton.setChecked(true);
                } else {
                    viewHolder.mSelectionRadioButton.setChecked(false);
                }
            } else {
                viewHolder.mSelectionRadioButton.setChecked(false);
            }
        }
        // The listener is set on every bind, replacing the listener for whichever user the
        // recycled row showed before.
        viewHolder.mSelectionRadioButton.setToggleRadioListener(new ToggleRadioListener() {
            @Override
            public void toggleOn(ToggleRadioButton toggleRadioButton) {
                // Follow
                user.setFollowingThem(true);
                userSelectionManager.followUser(user);
            }

            // Unlike toggleOn, toggleOff leaves the flag to the manager;
            // FindFriendsActivity.unfollowUser clears it.
            @Override
            public void toggleOff(ToggleRadioButton toggleRadioButton) {
                // Unfollow
                userSelectionManager.unfollowUser(user);
            }
        });
    }
}
