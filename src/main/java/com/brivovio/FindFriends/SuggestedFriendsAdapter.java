/*
 * RecyclerView adapter for the suggested users. Row 0 is a select-all header, and each later row
 * shows one user, bound through SuggestedFriendsCellViewModel. Follow changes from the rows and
 * from the header go to the UserSelectionManager. With no users the list is empty, header
 * included.
 */
package com.brivovio.FindFriends;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.Signup.ToggleRadioButton.ToggleRadioButton;
import com.brivovio.UserListing.UserSelectionManager;

public class SuggestedFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * The array starts empty so getItemCount returns 0 before any users are set.
     */
    private User[] mUsers = new User[0];
    private SuggestedFriendsCellViewModel mViewModel = new SuggestedFriendsCellViewModel();
    private UserSelectionManager mUserSelectionManager;
    /**
     * These view type ids are returned by getItemViewType and tested in onCreateViewHolder.
     */
    private int SELECT_ALL_HEADER = 1;
    private int USER_CELL = 2;
    /**
     * This decides what the next header tap does. It starts false, so the first tap unfollows
     * everyone, shows select_all and flips to true; the second tap follows everyone and shows
     * deselect_all.
     */
    private Boolean isSelectAll = false;
    
    public SuggestedFriendsAdapter(UserSelectionManager userSelectionManager) {
        mUserSelectionManager = userSelectionManager;
    }
    
    public void setmUsers(User[] users) {
        // The caller's array is kept rather than a copy, so flag changes made through it show on
        // the next rebind.
        mUsers = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == SELECT_ALL_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.suggested_users_header_cell, parent, false);
            holder = new SelectAllHeaderViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_friend_cell, parent, false);
            holder = new UserViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Rows are shifted by one for the header: position 3 shows mUsers[2].
        if (holder.getClass() == UserViewHolder.class && position > 0) {
            mViewModel.bindUser((UserViewHolder) holder, mUsers[position - 1], mUserSelectionManager);
        } else {
            // Select All
            ((SelectAllHeaderViewHolder) holder).mSelectAllTextView.setOnClickListener(new View.OnClickListener() {
                // A new click listener is made on every header bind, replacing the old one, and it
                // updates the text of this holder.
                @Override
                public void onClick(View v) {
                    // Each user's flag is changed and one request per user goes to the manager.
                    // notifyDataSetChanged then rebinds the rows so their buttons match.
                    for (User user : mUsers) {
                        if( isSelectAll)
                        {user.setFollowingThem(true);
                            mUserSelectionManager.followUser(user);

                        }
                        else {
                            user.setFollowingThem(false);
                            mUserSelectionManager.unfollowUser(user);
                        }
                    }
                    SuggestedFriendsAdapter.this.notifyDataSetChanged();
                    if( isSelectAll)
                        ( (SelectAllHeaderViewHolder) holder).mSelectAllTextView .setText(R.string.deselect_all);
                    else
                        ( (SelectAllHeaderViewHolder) holder).mSelectAllTextView .setText(R.string.select_all);
                    isSelectAll = !isSelectAll;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row holds the header: 4 users give 5 rows, and no users give 0.
        return mUsers.length == 0 ? 0 : mUsers.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a user row.
        return position == 0 ? SELECT_ALL_HEADER : USER_CELL;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView mAvatarImageView;
        TextView mNameTextView;
        TextView mUsernameTextView;
        ToggleRadioButton mSelectionRadioButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            mAvatarImageView = (RoundedImageView) itemView.findViewById(R.id.suggestedUserAvatarImageView);
            mNameTextView = (TextView) itemView.findViewById(R.id.suggestedUserFullNameTextView);
            mUsernameTextView = (TextView) itemView.findViewById(R.id.suggestedUserUsernameTextView);
            mSelectionRadioButton = (ToggleRadioButton) itemView.findViewById(R.id.suggestedUserRadioButton);
        }
    }

    public class SelectAllHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView mSelectAllTextView;

        public SelectAllHeaderViewHolder(View itemView) {
            super(itemView);
            mSelectAllTextView = (TextView) itemView.findViewById(R.id.suggestedUsersSelectAllTextView);
        }
    }
}
