/*
 * Binds database rows of tasks to RecyclerView cells, with one extra loading cell at the position
 * just past the last row. Each task cell builds a Task from the current cursor row and reports
 * taps on it to the TaskSelection. When the username flag is set, the same row also yields a User
 * and a Category for a line naming the author and the category.
 */
package com.brivovio.TaskListing;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Category;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

/**
 * Cursor adapter for task listings
 */
public class TaskListingCursorAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private Boolean mShouldShowUsername;
    /**
     * Receives the Task built for whichever row is tapped.
     */
    public TaskSelection mTaskSelector;

    private static final int TASK_CELL_ID = 1;

    public TaskListingCursorAdapter(Context context, Cursor cursor, TaskSelection taskSelector, Boolean shouldSHowUsername) {
        super(context, cursor, "task_id");
        this.mTaskSelector = taskSelector;
        this.mShouldShowUsername = shouldSHowUsername;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 rows, positions 0 to 4 are task cells and position 5 is the loading cell.
        return position == mCursor.getCount() ? AppConstants.LOADING_VIEW_TYPER_ID : TASK_CELL_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        // Any view type other than TASK_CELL_ID gets the loading cell layout.
        if(viewType == TASK_CELL_ID) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_listing_cell, parent, false);
            holder = new ViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            holder = new LoadingCellViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        // Loading cells need no binding, so only task holders are filled.
        if(viewHolder instanceof ViewHolder) {
            final ViewHolder taskViewHolder = (ViewHolder) viewHolder;
            // The Task is read at bind time and captured, so a later tap delivers this row's task
            // even after the cursor has moved on.
            final Task task = new Task(cursor);
            taskViewHolder.mTaskTextView.setText(task.getDescription());
            taskViewHolder.mTaskTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTaskSelector.taskWasSelected(task);
                }
            });
            // The whole cell and the text both report the same task, so a tap on either selects
            // it.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTaskSelector.taskWasSelected(task);
                }
            });
            if(mShouldShowUsername) {
                Category category = new Category(cursor);
                User user = new User(cursor);
                // For a row with no category name, the line reads By, then the full name, then in
                // Uncategorized.
                String byUserText = "By " + user.getFullName() + " in ";
                if(category.getName() != null) {
                    byUserText += category.getName();
                } else {
                    byUserText += "Uncategorized";
                }
                taskViewHolder.mByUserTextView.setText(byUserText);
                taskViewHolder.mByUserTextView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden line takes no space in the cell.
                taskViewHolder.mByUserTextView.setVisibility(View.GONE);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTaskTextView;
        public TextView mByUserTextView;
        /**
         * Looks up both text views once per inflated cell, so binding does not search the view
         * tree again.
         */
        public ViewHolder(View view) {
            super(view);
            mTaskTextView = (TextView) view.findViewById(R.id.taskListingTextView);
            mByUserTextView = (TextView) view.findViewById(R.id.taskListingByUserTextView);
        }
    }
}
