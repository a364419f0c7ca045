/*
 * Feeds the task overview grid from a photo cursor, with one extra row at the top for the task
 * header and, while canLoadMore is set, one at the end for a loading cell. Position 0 is the
 * header, positions 1 to n map to cursor rows 0 to n-1, and n+1 is the loader. getItemCount,
 * getItemViewType and handleOnBindViewHolder all rely on this one-row shift. The context passed in
 * must implement TaskOverviewHeaderManager and PhotoListActions, because binding casts it to both.
 */
package com.brivovio.TaskOverview;

import android.content.Context;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Task;
import com.brivovio.PhotoListing.PhotoCellViewModel;
import com.brivovio.PhotoListing.PhotoListActions;
import com.brivovio.PhotoListing.PhotoViewHolder;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

public class TaskOverviewAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Null until the activity passes the loaded task; while it is null, the header row binds only
     * as an empty full-span row.
     */
    public Task mTask;

    private PhotoCellViewModel mViewModel;
    private TaskOverViewHeaderViewModel mHeaderViewModel = new TaskOverViewHeaderViewModel();

    /**
     * These are the view type ids for photo cells and the header; the loading cell uses
     * AppConstants.LOADING_VIEW_TYPER_ID.
     */
    private static final int PHOTO_CELL_ID = 1;
    private static final int HEADER_ID = 2;


    public TaskOverviewAdapter(Context context, Cursor cursor, DisplayMetrics displayMetrics) {
        super(context, cursor, "photo_id");
        mContext = context;
        mViewModel = new PhotoCellViewModel(displayMetrics);
    }

    /**
     * Only row 0 is refreshed, since the task feeds the header alone.
     */
    public void setmTask(Task task) {
        mTask = task;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // For example, a valid cursor with 10 rows gives 12 while more pages may load (header, 10
        // photos, loader) and 11 once the last page is reached. An empty, missing or invalid
        // cursor still shows the header alone.
        if (mDataValid) {
            if (mCursor != null && mCursor.moveToPosition(0)) {
                if (canLoadMore) {
                    return mCursor.getCount() + 2;
                } else {
                    return mCursor.getCount() + 1;
                }
            } else {
                return 1;
            }
        } else {
            return 1;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than the photo and header ids inflates the loading cell.
        if (viewType == PHOTO_CELL_ID) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photo_grid_image_view_cell, parent, false);
            holder = new PhotoViewHolder(v);
        } else if (viewType == HEADER_ID) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_overview_header, parent, false);
            holder = new TaskOverViewHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            holder = new LoadingCellViewHolder(v);
        }
        return holder;
    }


    @Override
    protected void handleOnBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Row 0 is the header and needs no cursor row, so it skips the position check below.
        if (position == 0) {
            onBindViewHolder(viewHolder, mCursor, position);
        } else {
            int adjustedPosition = position - 1;

            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }

            if (!mCursor.moveToPosition(adjustedPosition)) {
                // at this point we will enter this spot and throw an illegal state exception because they expect this
                // to be the page position but there is only n - 1 items in this adapter and they are currently expecting
                // n items so as a quick hack just check here if we are supposed to have a loader bar and let it slide
                if (adjustedPosition != mLoaderPosition && mLoaderPosition != 0) {
                    throw new IllegalStateException("couldn't move cursor to position " + adjustedPosition);
                }
            }

            // The row is bound with the shifted position; for photo rows, the cursor already
            // points at that row.
            onBindViewHolder(viewHolder, mCursor, adjustedPosition);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // A header bound before the task is set falls through to the last branch and only gets its
        // full span.
        if (holder instanceof TaskOverViewHeaderViewHolder && mTask != null) {
            mHeaderViewModel.bindTask((TaskOverViewHeaderViewHolder) holder, mTask, (TaskOverviewHeaderManager)mContext);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        } else if (holder instanceof PhotoViewHolder) {
            // Photo cells read from the cursor as handleOnBindViewHolder positioned it.
            mViewModel.bindPhotoToViewHolder(mContext, holder, cursor, (PhotoListActions) mContext);
        } else {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The loader check comes first and needs canLoadMore. With 10 cursor rows, position 11 is
        // the loader; without canLoadMore, that position does not exist.
        if (mCursor != null && position == mCursor.getCount() + 1 && canLoadMore) {
            return AppConstants.LOADING_VIEW_TYPER_ID;
        } else if (position == 0) {
            return HEADER_ID;
        } else {
            return PHOTO_CELL_ID;
        }
    }


    /**
     * Holds the views of the task_overview_header layout that TaskOverViewHeaderViewModel fills
     * and wires up.
     */
    public class TaskOverViewHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView mCreatedByTextView;
        TextView mCategoryTextView;
        TextView mDoneCountTextView;
        TextView mTaskDescription;
        TabLayout mTabLayout;
        ImageButton mDoThisButton;
        ImageButton mShareButton;
        LinearLayout mDoThisContainer;
        LinearLayout mShareContainer;

        public TaskOverViewHeaderViewHolder(View itemView) {
            super(itemView);
            mCreatedByTextView = itemView.findViewById(R.id.taskOverViewCreatedByTextView);
            mCategoryTextView = itemView.findViewById(R.id.taskOverViewCategoryTextView);
            mDoneCountTextView = itemView.findViewById(R.id.taskOverViewDoneCountTextView);
            mTaskDescription = itemView.findViewById(R.id.taskOverViewDescriptionTextView);
            mTabLayout = itemView.findViewById(R.id.taskOverviewRecentPopularTabLayout);
            mDoThisButton = itemView.findViewById(R.id.taskOverViewDoThisButton);
            mDoThisContainer = itemView.findViewById(R.id.taskOverViewDoThisContainer);
            mShareContainer = itemView.findViewById(R.id.taskOverViewShareContainer);
            mShareButton = itemView.findViewById(R.id.taskOverViewShareButton);
        }
    }


}
