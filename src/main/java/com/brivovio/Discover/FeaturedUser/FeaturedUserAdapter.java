/*
 * Lays out the featured-user screen as one header row at position 0 followed by one row per task.
 * UserProfileHeaderCellViewModel binds the header once a user is set, and FeaturedTaskViewModel
 * binds the task rows. Both send taps to the hosting context, which the constructor casts to
 * UserProfileStatusManager and FeaturedUserHandler. setmUser and setmTasks swap the data and
 * trigger the matching refresh.
 */
package com.brivovio.Discover.FeaturedUser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.UserProfile.UserHeaderViewHolder;
import com.brivovio.UserProfile.UserProfileHeaderCellViewModel;
import com.brivovio.UserProfile.UserProfileStatusManager;

import java.util.ArrayList;

public class FeaturedUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private User mUser;
    private Context mContext;
    /**
     * getItemViewType returns these two values, and onCreateViewHolder picks the layout from them,
     * so they only need to differ.
     */
    private static final int HEADER = 1;
    private static final int TASK = 2;
    private FeaturedTaskViewModel mTaskViewModel;
    private ArrayList<Task> mTasks;
    private UserProfileHeaderCellViewModel mHeaderViewModel;
    private UserProfileStatusManager mUserProfileManager;
    private FeaturedUserHandler mFeaturedUserHandler;

    /**
     * The context must implement both interfaces, or these casts throw ClassCastException.
     */
    public FeaturedUserAdapter(Context context) {
        mHeaderViewModel = new UserProfileHeaderCellViewModel();
        mTaskViewModel = new FeaturedTaskViewModel();
        // The list starts empty, so the count is 1 and only the header shows until tasks arrive.
        mTasks = new ArrayList<>();
        mUserProfileManager = (UserProfileStatusManager)context;
        mFeaturedUserHandler = (FeaturedUserHandler)context;
        mContext = context;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
        // Only row 0 is refreshed, because the user affects only the header.
        notifyItemChanged(0);
    }

    public void setmTasks(ArrayList<Task> mTasks) {
        this.mTasks = mTasks;
        // The whole set is refreshed because the number of task rows may change.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_profile_header_cell, parent, false);
            viewHolder = new UserHeaderViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_task_cell, parent, false);
            viewHolder = new FeaturedTaskViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header: 3 tasks give 4 rows, and positions 1 to 3 are
        // tasks.
        return mTasks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return HEADER;
        } else {
            return TASK;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Dispatch on the holder's class matches the types made in onCreateViewHolder. While mUser
        // is null, the header stays unbound and shows the layout's defaults.
        if (viewHolder instanceof UserHeaderViewHolder) {
            if (mUser != null) {
                mHeaderViewModel.bindUser(((UserHeaderViewHolder) viewHolder), mUser, mUserProfileManager, mContext);
            }
        } else if (viewHolder instanceof FeaturedTaskViewHolder) {
            // Position is shifted by one for the header, so position 1 binds mTasks.get(0).
            mTaskViewModel.bindTask(this.mContext, (FeaturedTaskViewHolder) viewHolder, mTasks.get(position - 1), mFeaturedUserHandler);
        }
    }
}
