/*
 * Shows a fixed array of tasks as a RecyclerView list, one featured_task_cell per task. A single
 * FeaturedViewModel, built from the screen's display metrics, fills each cell. A tap anywhere on a
 * cell passes that cell's task to the selection handler.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.Discover.FeaturedTaskViewHolder;
import com.brivovio.Models.Task;
import com.brivovio.R;

public class FeaturedTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Array index equals adapter position, and the item count is its length. The array is kept by
     * reference, so later edits to it appear only after the adapter is told to refresh.
     */
    private Task [] mTasks;
    private Context mContext;
    private FeaturedViewModel mViewModel;
    private DiscoverEndlessSelectionHandler selectionHandler;

    public FeaturedTaskAdapter(Task[] tasks, DisplayMetrics displayMetrics, DiscoverEndlessSelectionHandler selectionHandler, Context context) {
        mContext = context;
        mTasks = tasks;
        // One view model serves every cell; it keeps the display metrics so each bind can size the
        // image from the screen width.
        mViewModel = new FeaturedViewModel(displayMetrics);
        this.selectionHandler = selectionHandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_task_cell, parent, false);
        return new FeaturedTaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // There are no header rows, so position maps straight to the array index.
        final Task task = mTasks[position];
        mViewModel.bindTask(task, (FeaturedTaskViewHolder) holder, mContext);
        // The listener is replaced on every bind, so a recycled holder reports the task it shows
        // now, not one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionHandler.didSelectFeaturedTask(task);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTasks.length;
    }
}
