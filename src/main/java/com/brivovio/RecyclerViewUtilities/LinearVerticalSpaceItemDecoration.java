/*
 * Item decoration that adds a fixed pixel gap beneath each row of a RecyclerView, with the gap set
 * once when it is built.
 */
package com.brivovio.RecyclerViewUtilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space below every cell of a vertical list.
 */
public class LinearVerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public LinearVerticalSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Only bottom is set, so the last row gets the gap too and the first row has none above
        // it.
        outRect.bottom = mSpace;
    }
}
