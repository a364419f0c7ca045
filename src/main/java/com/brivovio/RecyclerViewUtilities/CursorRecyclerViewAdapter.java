package com.brivovio.RecyclerViewUtilities;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * <h1>CursorRecyclerViewAdapter</h1>
 * <p>
 * RecyclerView adapter backed by a Cursor, with an optional trailing loading cell
 * and targeted change notifications for deletes and single item changes.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    //Data
    public Cursor mCursor;
    protected boolean mDataValid;

    private DataSetObserver mDataSetObserver;
    private int mRowIdColumn;

    /**
     * Set by callers before swapCursor to choose the notification. NO_POSITION means no
     * single-item change is pending. swapCursor checks these flags in the order header reload,
     * delete, single change, force refresh, and resets the one it uses.
     */
    public int mPositionChanged = RecyclerView.NO_POSITION;
    public Boolean mForceRefresh = false;
    public Boolean canLoadMore = true;
    public Boolean mReloadAllButHeader = false;
    public Boolean mIsDeleting = false;
    public int deletePosition;

    protected Context mContext;
    /**
     * Index of the trailing loading cell, set to the row count after each swap.
     */
    protected int mLoaderPosition = 0;

    private String mColumnID;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor, String columnIdentifier) {
        mColumnID = columnIdentifier;
        mContext = context;
        mCursor = cursor;
        mDataValid = cursor != null;
        // Stays -1 when there is no cursor. getColumnIndex also yields -1 if the column is absent.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex(mColumnID) : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    //Public Functions

    public Cursor getCursor() {
        return this.mCursor;
    }

    @Override
    public int getItemCount() {

        if (!mDataValid || mCursor == null) return canLoadMore ? 1 : 0;

        //An empty cursor only shows the loading cell, if more can be loaded
        if(!mCursor.moveToPosition(0)) return canLoadMore ? 1 : 0;

        // Example: 10 rows with canLoadMore gives 11, with the loading cell at position 10.
        // Without canLoadMore it gives 10.
        return canLoadMore ? mCursor.getCount() + 1 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Positions with no cursor row, such as the loading cell, get id 0.
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored, so stable ids are always on. Ids come from the mColumnID
        // column.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        handleOnBindViewHolder(holder, position);
    }

    protected void handleOnBindViewHolder(VH holder, int position) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // The loading-cell position does not throw, and nothing throws before the first swap while
        // mLoaderPosition is 0. Subclasses must therefore handle positions that have no cursor
        // row.
        if (!mCursor.moveToPosition(position) && position != mLoaderPosition && mLoaderPosition != 0) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        onBindViewHolder(holder, mCursor, position);
    }

    /**
     * Change the underlying cursor to a new cursor. The new cursor, also an empty one, is
     * swapped in and the existing cursor is closed.
     *
     * @param cursor The new cursor to be used
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old Cursor
     * is <em>not</em> closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     *         If the given new Cursor is the same instance is the previously set
     *         Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {

        // A null cursor counts as no rows.
        int oldCount = mCursor != null ? mCursor.getCount() : 0;
        // Returning null for the same instance keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            // Detaching first stops later changes in the old cursor from triggering reloadAll.
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        int newCount = mCursor != null ? mCursor.getCount() : 0;

        try {
            if (mCursor != null) {

                if (mDataSetObserver != null) {
                    mCursor.registerDataSetObserver(mDataSetObserver);
                }
                // Throws IllegalArgumentException if the column is missing. The catch below
                // handles only IndexOutOfBoundsException.
                mRowIdColumn = newCursor.getColumnIndexOrThrow(mColumnID);
                mDataValid = true;
                // notify the observers about the new mCursor


                if(mReloadAllButHeader) {
                    try {
                        // Starts at 1 to leave the header at position 0 untouched.
                        notifyItemRangeChanged(1, mCursor.getCount());
                    } catch (IndexOutOfBoundsException exception) {
                        reloadAll();
                        exception.printStackTrace();
                    }
                    mReloadAllButHeader = false;
                } else if(mIsDeleting) {
                    try {
                        // The last row's removal takes the loading cell with it, so the list reloads.
                        if (newCount == 0)
                            notifyDataSetChanged();
                        else
                            notifyItemRemoved(deletePosition);
                    } catch (IndexOutOfBoundsException exception) {
                        notifyItemRangeChanged(0, mCursor.getCount());
                        exception.printStackTrace();
                    }
                    mIsDeleting = false;
                } else if (mPositionChanged >= 0) {
                    try {
                        notifyItemChanged(mPositionChanged);
                    } catch (IndexOutOfBoundsException exception) {
                        reloadAll();
                        exception.printStackTrace();
                    }

                    mPositionChanged = RecyclerView.NO_POSITION;
                } else if (mForceRefresh || oldCount == 0 || newCursor.getCount() == 0) {
                    // The row count may change here, and the loading cell with it, so the whole
                    // list reloads.
                    notifyDataSetChanged();
                    mForceRefresh = false;
                } else {

                    if (oldCount != newCount && newCount > oldCount) {
                        // Example: going from 10 rows to 20 notifies 10 items inserted starting at
                        // position 10, the old end, or 11 where a subclass counts a header cell
                        // before the rows. A smaller or equal count reloads the whole list, since
                        // rows past the new count are gone.
                        int headerCells = getItemCount() - newCount - (canLoadMore ? 1 : 0);
                        notifyItemRangeInserted(oldCount + headerCells, newCount - oldCount);
                    } else
                        notifyDataSetChanged();
                }

                // Example: a 20-row cursor puts the loading cell at position 20.
                mLoaderPosition = mCursor.getCount();
            } else {
                mRowIdColumn = -1;
                mDataValid = false;

                // notify the observers about the lack of a data set
                notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException ex) {
            // A notification error is only logged, and the old cursor is still returned to the
            // caller.
            ex.printStackTrace();
        }
        return oldCursor;
    }

    //Private Functions
    private void reloadAll() {
        try {
            // With no single change pending (NO_POSITION) the whole list reloads. If the single-item
            // notification throws, this falls back to a full range change.
            if (mPositionChanged >= 0)
                notifyItemChanged(mPositionChanged);
            else
                notifyDataSetChanged();
        } catch (IndexOutOfBoundsException exception) {
            notifyItemRangeChanged(0, mCursor.getCount());
            exception.printStackTrace();
        }
    }

    //Abstract Functions

    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    //Inner Classes

    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any change or invalidation of the registered cursor updates validity and triggers
            // reloadAll.
            mDataValid = true;
            reloadAll();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            reloadAll();
        }
    }
}
