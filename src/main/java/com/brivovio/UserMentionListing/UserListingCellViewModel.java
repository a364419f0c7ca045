/*
 * Fills one mention-list row from a User: the avatar loads from the profile image URL, full name
 * and username are set, and the username gets an @ prefix, so "jane" shows as "@jane".
 */
package com.brivovio.UserMentionListing;

import android.content.Context;

import com.brivovio.Models.User;
import com.brivovio.Utilities.ODTAdapterViewModel;

public class UserListingCellViewModel extends ODTAdapterViewModel {

    public void bindUserToCell(UserMentionListingAdapter.UserViewHolder holder, User user, Context context) {
        if (user.getProfileImageUrl() != null && user.getProfileImageUrl().length() > 0) {
            setPhotoViewImage(holder.mAvatarImageView, user.getProfileImageUrl(), true, context);
        } else {
            // Rows are recycled, so without clearing a user with no image would keep the previous
            // row's avatar.
            holder.mAvatarImageView.setImageDrawable(null);
        }
        String userHandle = "@" + user.getUsername();
        holder.mFullNameTextView.setText(user.getFullName());
        holder.mUsernameTextView.setText(userHandle);
    }
}
