/*
 * Holds the views of a user-profile header row in a RecyclerView. Each view is looked up once in
 * the constructor, so binding can set the counts, banner, avatar, name, location and button
 * without repeated findViewById calls.
 */
package com.brivovio.UserProfile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.MainFeed.ODTImageView;
import com.brivovio.R;

public class UserHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView mFollowersCountTextView;
    TextView mFollowingCountTextView;
    TextView mTasksCountTextView;
    ODTImageView mBannerImageView;
    RoundedImageView mAvatarImageView;
    TextView mNameTextView;
    TextView mLocationTextView;
    Button mEditProfileButtonFollowButton;


    /**
     * The casts assume each id exists in the layout with a matching view type. A wrong type throws
     * ClassCastException, and an id the layout lacks leaves its field null.
     */
    public UserHeaderViewHolder(View itemView) {
        super(itemView);
        mFollowersCountTextView = (TextView) itemView.findViewById(R.id.userProfileFollowersCountTextView);
        mFollowingCountTextView = (TextView) itemView.findViewById(R.id.userProfileFollowingCountTextView);
        // The tasks count is bound to the view with id userProfileDosCountTextView.
        mTasksCountTextView = (TextView) itemView.findViewById(R.id.userProfileDosCountTextView);
        mBannerImageView = (ODTImageView) itemView.findViewById(R.id.userProfileBannerImageView);
        mAvatarImageView = (RoundedImageView) itemView.findViewById(R.id.userProfileAvatarImageView);
        mNameTextView = (TextView) itemView.findViewById(R.id.userProfileNameTextView);
        mLocationTextView = (TextView) itemView.findViewById(R.id.userProfileLocationTextView);
        mEditProfileButtonFollowButton = (Button) itemView.findViewById(R.id.userProfileEditProfileButton);

    }
}
