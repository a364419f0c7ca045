/*
 * Fills a user profile header row from a User: three tappable count labels, name, location,
 * avatar, banner, and one button that acts as edit, follow or unfollow. bindUser is the entry
 * point. It sets up the button first, then the texts and images, and attaches the count-label
 * click handlers last, so every tap goes to the UserProfileStatusManager passed in. The signed-in
 * user's id from SharedPreferencesManager decides whether the header shows the viewer's own
 * profile. That switches the button to editing and lets empty image URLs fall back to stored
 * social photo URLs. The banner view keeps its last loaded URL, so rebinding with the same banner
 * does not load it again.
 */
package com.brivovio.UserProfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.brivovio.Models.User;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Utilities.ODTAdapterViewModel;

/**
 * Declares no fields; per-row state lives in the view holder and in the User passed to each call.
 */
public class UserProfileHeaderCellViewModel extends ODTAdapterViewModel {
    public void bindUser(final UserHeaderViewHolder viewHolder, final User user, final UserProfileStatusManager selectionActions, Context context) {
        bindEditFollowButton(viewHolder, user, selectionActions, context);
        // A null count shows as 0, and the two counts below use the same default.
        String followerCountString = "0";
        if (user.getFollowersCount() != null) {
            followerCountString = Integer.toString(user.getFollowersCount());
        }
        viewHolder.mFollowersCountTextView.setText(createSpannable(followerCountString, " \nFOLLOWERS"), TextView.BufferType.SPANNABLE);

        String followingCountString = "0";
        if (user.getFollowingCount() != null) {
            followingCountString = Integer.toString(user.getFollowingCount());
        }
        viewHolder.mFollowingCountTextView.setText(createSpannable(followingCountString, " \nFOLLOWING"), TextView.BufferType.SPANNABLE);

        String taskCountString = "0";
        if (user.getTasksCount() != null) {
            taskCountString = Integer.toString(user.getTasksCount());
        }
        viewHolder.mTasksCountTextView.setText(createSpannable(taskCountString, " \nDOs"), TextView.BufferType.SPANNABLE);

        // Null name and location are set to empty text, so a reused view holder does not keep the
        // previous user's values.
        if (user.getFullName() != null) {
            viewHolder.mNameTextView.setText(user.getFullName());
        } else {
            viewHolder.mNameTextView.setText("");
        }

        if (user.getLocale() != null) {
            viewHolder.mLocationTextView.setText(user.getLocale());
        } else {
            viewHolder.mLocationTextView.setText("");
        }
        int loginUserId = SharedPreferencesManager.getMainUserId(context);
        String profileUrl = user.getProfileImageUrl();
        String bannerUrl = user.getBannerImageUrl();

        // Only on the viewer's own profile, a null or empty URL from the User is replaced with the
        // social photo URL saved in preferences. A null saved URL keeps the original value.
        if (loginUserId == user.getId()) {
            if ((profileUrl == null || profileUrl.isEmpty())){
                String permanentProfileUrl = SharedPreferencesManager.getSocialProfilePhotoUrl(context);
                if (permanentProfileUrl != null) {
                    profileUrl = permanentProfileUrl;
                }
            }
            if ((bannerUrl == null || bannerUrl.isEmpty())){
                String permanentBannerUrl = SharedPreferencesManager.getSocialBannerPhotoUrl(context);
                if (permanentBannerUrl != null) {
                    bannerUrl = permanentBannerUrl;
                }
            }
        }

        // The avatar is set on every bind, even when profileUrl is still null or empty.
        setPhotoViewImage(viewHolder.mAvatarImageView, profileUrl, true, context);

        // The banner loads only when its URL is non-null and differs from the one recorded on the
        // view. A null URL leaves the previous banner in place.
        if (bannerUrl != null && !bannerUrl.equals(viewHolder.mBannerImageView.mCurrentUrl)) {
            setPhotoViewImage(viewHolder.mBannerImageView, bannerUrl,false, context);
            viewHolder.mBannerImageView.mCurrentUrl = bannerUrl;
        }

        // Handlers are replaced on each bind, so they capture the user of the latest bind.
        bindEvents(viewHolder, user, selectionActions);
    }

    /**
     * Chooses one of three states. The button is hidden when the follow flag is null on someone
     * else's profile. It shows EDIT PROFILE on the viewer's own profile, whatever the flag says.
     * Otherwise it shows FOLLOWING or FOLLOW from the flag. Because the hide test runs first, the
     * else-if branch only unboxes a non-null flag.
     */
    private void bindEditFollowButton(final UserHeaderViewHolder viewHolder, final User user, final UserProfileStatusManager selectionActions, Context context){
        int loginUserId = SharedPreferencesManager.getMainUserId(context);

        if (user.getFollowingThem() == null && loginUserId!=user.getId()){
            viewHolder.mEditProfileButtonFollowButton.setVisibility(View.GONE);
        } else {

            viewHolder.mEditProfileButtonFollowButton.setVisibility(View.VISIBLE);

            if (loginUserId == user.getId()) {
                viewHolder.mEditProfileButtonFollowButton.setText("EDIT PROFILE");
                viewHolder.mEditProfileButtonFollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        selectionActions.didSelectEditButton(user, v);
                    }
                });
            } else if (user.getFollowingThem()) {
                viewHolder.mEditProfileButtonFollowButton.setText("FOLLOWING");
                viewHolder.mEditProfileButtonFollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The listener is called first; the local User's flag is changed right
                        // after that call returns.
                        selectionActions.didSelectUnFollowUser(user);
                        // Binding the button again flips both its label and its action.
                        user.setFollowingThem(false);
                        bindEditFollowButton(viewHolder, user, selectionActions, v.getContext());
                    }
                });
            } else {
                viewHolder.mEditProfileButtonFollowButton.setText("FOLLOW");
                viewHolder.mEditProfileButtonFollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Same order as the unfollow branch: listener first, then the flag changes
                        // and the button is rebound.
                        selectionActions.didSelectFollowUser(user);
                        // Binding the button again flips both its label and its action.
                        user.setFollowingThem(true);
                        bindEditFollowButton(viewHolder, user, selectionActions, v.getContext());
                    }
                });
            }
        }

    }

    /**
     * Each count label reports the same User to its own listener method: followings, followers and
     * completed tasks.
     */
    private void bindEvents(final UserHeaderViewHolder viewHolder, final User user, final UserProfileStatusManager selectionActions) {
        viewHolder.mFollowingCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectionActions.didSelectFollowings(user);
            }
        });

        viewHolder.mFollowersCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectionActions.didSelectFollowers(user);
            }
        });

        viewHolder.mTasksCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectionActions.didSelectCompletedTasks(user);
            }
        });

    }

    /**
     * Joins count and suffix into one text, with the count bold and the suffix gray. For count
     * "12" and suffix " \nFOLLOWERS" the text has 13 characters: bold covers 0 to 2 and gray
     * covers 2 to 13. The newline in the suffix puts the label on a second line.
     */
    private Spannable createSpannable(String initialString, String stringToAppend) {
        Spannable spannable = new SpannableString(initialString + stringToAppend);

        int countStringLength = initialString.length();

        spannable.setSpan(new ForegroundColorSpan(Color.GRAY), countStringLength, countStringLength + stringToAppend.length(), 0);

        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, countStringLength, 0);
        return spannable;
    }
}
