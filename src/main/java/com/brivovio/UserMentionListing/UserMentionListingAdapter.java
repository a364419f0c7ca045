/*
 * RecyclerView adapter that shows a fixed array of users in user_listing_cell rows and reports
 * taps on them. Binding is handed to UserListingCellViewModel. The inner UserViewHolder looks up
 * the row's views, and a click passes the User at the row's adapter position to the selection
 * handler.
 */
package com.brivovio.UserMentionListing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.Models.User;
import com.brivovio.R;

public class UserMentionListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row count is this array's length, read on every getItemCount call.
     */
    public User[] mUsers;
    private UserListingCellViewModel mViewModel = new UserListingCellViewModel();
    private UserMentionSelectionHandler mSelectionHandler;

    public UserMentionListingAdapter(User[] users, UserMentionSelectionHandler userSelectionHandler) {
        this.mSelectionHandler = userSelectionHandler;
        this.mUsers = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_listing_cell, parent,false);
        return new UserMentionListingAdapter.UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The selection handler doubles as the Context for image loading, so it must be a Context,
        // such as an Activity, or this cast throws.
        mViewModel.bindUserToCell((UserMentionListingAdapter.UserViewHolder) holder, mUsers[position], (Context)this.mSelectionHandler);
    }

    @Override
    public int getItemCount() {
        return mUsers.length;
    }

    /**
     * Non-static, so its click handler can read the adapter's mUsers and mSelectionHandler.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RoundedImageView mAvatarImageView;
        TextView mFullNameTextView;
        TextView mUsernameTextView;

        public UserViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAvatarImageView = (RoundedImageView) itemView.findViewById(R.id.userListingAvatarImageView);
            mFullNameTextView = (TextView) itemView.findViewById(R.id.userListingFullNameTextView);
            mUsernameTextView = (TextView) itemView.findViewById(R.id.userListingUsernameTextView);
        }

        @Override
        public void onClick(View v) {
            Log.d("CLICK", "CLICK");
            // The position is read when the click happens, so it indexes the array as it stands at
            // that moment.
            mSelectionHandler.didSelectUser(mUsers[getAdapterPosition()]);
        }
    }
}
