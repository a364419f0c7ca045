/*
 * Lists users for a paged listing, with a loading row kept at the bottom while more pages may
 * come. Pages are appended through setmUsers, and the owner turns off canLoadMore once the last
 * page is reached, which removes the loading row. User rows are filled by one shared
 * UserListingCellViewModel, and follow toggles and row taps go to the UserSelectionManager.
 */
package com.brivovio.UserListing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

import java.util.ArrayList;

public class UserListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * While true, one extra row past the last user is shown as the loading cell.
     */
    public Boolean canLoadMore = true;
    public ArrayList<User> mUsers = new ArrayList<>();
    private UserListingCellViewModel mViewModel = new UserListingCellViewModel();
    /**
     * Any view type other than this one gets the loading layout, so it must differ from
     * AppConstants.LOADING_VIEW_TYPER_ID.
     */
    private static final int USER_CELL_ID = 1;
    private Context mContext;
    private UserSelectionManager mUserSelectionManager;

    public UserListingAdapter(UserSelectionManager userSelectionManager, Context context) {
        mContext = context;
        mUserSelectionManager = userSelectionManager;
    }

    /**
     * Appends rather than replaces, so successive pages pile up in order; an empty page changes
     * nothing and triggers no redraw.
     */
    public void setmUsers(ArrayList<User> users) {
        if (users.size() > 0) {
            mUsers.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == USER_CELL_ID) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_friending_cell, parent, false);
            viewHolder = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            viewHolder = new LoadingCellViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row needs no data, so only user rows are bound.
        if (holder instanceof ViewHolder) {
            User user = mUsers.get(position);
            mViewModel.bindUserToCell((ViewHolder) holder, user, mUserSelectionManager, mContext);
        }
    }

    @Override
    public int getItemCount() {
        // For example, three users with canLoadMore true give four rows, the fourth being the
        // loading cell; once it is false, three rows.
        return canLoadMore ? mUsers.size() + 1 : mUsers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The index just past the last user is the loading row; with canLoadMore false that index
        // is never reached.
        return position == mUsers.size() ? AppConstants.LOADING_VIEW_TYPER_ID : USER_CELL_ID;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RoundedImageView mAvatarImageView;
        ImageButton mFollowUnfollowButton;
        TextView mUserNameTextView;
        TextView mNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAvatarImageView = (RoundedImageView) itemView.findViewById(R.id.userFriendListingAvatarImageView);
            mNameTextView = (TextView)itemView.findViewById(R.id.userFriendListingFullNameTextView);
            mUserNameTextView = (TextView) itemView.findViewById(R.id.userFriendListingUsernameTextView);
            mFollowUnfollowButton = (ImageButton) itemView.findViewById(R.id.userFollowUnfollowButton);
        }

        @Override
        public void onClick(View v) {
            mUserSelectionManager.didSelectUser(mUsers.get(getAdapterPosition()));
        }
    }
}
