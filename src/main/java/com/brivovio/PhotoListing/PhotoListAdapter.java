/*
 * Cursor-backed RecyclerView adapter for a staggered photo grid. Rows are identified by the
 * photo_id column. Photo cells are bound through PhotoCellViewModel, and taps are reported to
 * PhotoListActions. The position equal to the cursor's row count gets the loading view type, and
 * its loading cell spans the whole grid width.
 */
package com.brivovio.PhotoListing;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.CursorRecyclerViewAdapter;
import com.brivovio.RecyclerViewUtilities.LoadingCellViewHolder;

public class PhotoListAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * View type for photo cells; onCreateViewHolder gives a loading cell for any other type.
     */
    private static final int PHOTO_CELL_ID = 1;

    private PhotoListActions mPhotoActions;
    private Context mContext;
    private PhotoCellViewModel mViewModel;

    public PhotoListAdapter(Context context, Cursor cursor, PhotoListActions photoActions, DisplayMetrics displayMetrics) {
        super(context, cursor, "photo_id");
        mPhotoActions = photoActions;
        mContext = context;
        mViewModel = new PhotoCellViewModel(displayMetrics);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == PHOTO_CELL_ID){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_grid_image_view_cell, parent, false);
            holder = new PhotoViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view_cell, parent, false);
            holder = new LoadingCellViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        if (holder instanceof PhotoViewHolder){
            mViewModel.bindPhotoToViewHolder(mContext, holder, cursor, mPhotoActions);
        } else {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
            // Full span makes the loading cell stretch across every column of the staggered grid
            // and not sit in one column.
            layoutParams.setFullSpan(true);
        }
    }

    // region Cell ID Routing

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 rows, positions 0–9 are photo cells and position 10 is the loading
        // cell.
        return position == mCursor.getCount() ? AppConstants.LOADING_VIEW_TYPER_ID : PHOTO_CELL_ID;
    }

    // endregion
}
