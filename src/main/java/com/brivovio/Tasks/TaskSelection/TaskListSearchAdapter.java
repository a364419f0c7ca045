/*
 * Shows search-result tasks as one text row each, giving the description, and reports the tapped
 * task to the TaskSelection passed in. The list starts empty and is swapped wholesale by setmTasks
 * whenever new results arrive.
 */
package com.brivovio.Tasks.TaskSelection;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovio.Models.Task;
import com.brivovio.R;
import com.brivovio.TaskListing.TaskSelection;

import java.util.ArrayList;

public class TaskListSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Starts empty so the list has zero rows until the first results arrive.
     */
    private ArrayList<Task> mTasks = new ArrayList<>();
    public TaskSelection mTaskSelector;

    public TaskListSearchAdapter(TaskSelection taskSelectionManager){
        mTaskSelector = taskSelectionManager;
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row; older results are
     * discarded, not merged.
     */
    public void setmTasks(ArrayList<Task> tasks){
        mTasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_listing_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Task task = mTasks.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // Only the description is shown; no other task field reaches the row.
        vh.mTaskTextView.setText(task.getDescription());
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTaskTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not just the text.
            itemView.setOnClickListener(this);
            mTaskTextView = (TextView)itemView.findViewById(R.id.taskListingTextView);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the tap resolves against whichever list is
            // current. A row tapped while new results await layout has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Task task = mTasks.get(getAdapterPosition());
            mTaskSelector.taskWasSelected(task);
        }
    }
}
