/*
 * Binds rows of the locally stored task-feed cursor to RecyclerView cells, and treats the position
 * just past the last row as a loading cell. getItemViewType picks the cell kind by comparing the
 * position with the cursor's row count. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands task rows to TaskHomeFeedCellViewModel. A tap on a task row moves the
 * inherited cursor to that row, builds a Task from it and passes it to the TaskHomeFeedActions
 * listener.
 */
package com.brivovio.TaskHomeFeed;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

public class TaskHomeFeedAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {


    // ************************** Instance Variables **************************

    TaskHomeFeedActions mTaskHomeFeedActions;
    /**
     * A single view model instance serves every bind call of this adapter.
     */
    TaskHomeFeedCellViewModel mViewModel;
    /**
     * View type for task rows; any other type is inflated as a loading cell.
     */
    private static final int TASK_CELL = 1;

    // ************************** Constructors **************************

    public TaskHomeFeedAdapter(Context context, Cursor cursor, TaskHomeFeedActions taskHomeFeedActions) {
        super(context, cursor, "task_id");

        mTaskHomeFeedActions = taskHomeFeedActions;
        mViewModel = new TaskHomeFeedCellViewModel();
    }


    // ************************** RecyclerView.Adapter Methods **************************

    @Override
    public int getItemViewType(int position){
        // With 20 rows, positions 0 to 19 are task cells and position 20 is the loading cell.
        return (position == mCursor.getCount()) ? AppConstants.LOADING_VIEW_TYPER_ID : TASK_CELL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        if (viewType == TASK_CELL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_home_feed_cell, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            vh = new LoadingCellViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {

        // Loading-cell holders have no row data, so only task holders are bound.
        if(viewHolder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) viewHolder;
            mViewModel.bindCursorToViewHolder(vh, cursor, mContext);
        }
    }


    // ************************** View Holder **************************

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RoundedImageView mAvatarImageView;
        public TextView mFullNameTextView;
        public TextView mTimeAgoTextView;
        public TextView mTaskDescriptionTextView;

        public ViewHolder(View view) {
            super(view);
            mAvatarImageView = (RoundedImageView) view.findViewById(R.id.taskHomeFeedAvatarImageView);
            mFullNameTextView = (TextView) view.findViewById(R.id.taskHomeFeedUserFullNameTextView);
            mTaskDescriptionTextView = (TextView) view.findViewById(R.id.taskHomeFeedDescriptionTextView);
            mTimeAgoTextView = (TextView) view.findViewById(R.id.taskHomeFeedTimeAgoTextView);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row tapped while the data changes has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The inherited cursor is moved to the tapped row so the Task built next reads that
            // row's columns.
            mCursor.moveToPosition(getAdapterPosition());
            Task tappedTask = new Task(mCursor);
            mTaskHomeFeedActions.taskWasSelected(tappedTask);

        }
    }
}
