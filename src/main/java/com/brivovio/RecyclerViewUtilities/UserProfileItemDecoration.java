package com.brivovio.RecyclerViewUtilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * For two-column staggered grids. Full-span cells (headers, loaders) get no offset. Column cells
 * get the full space on their outer side, half on the inner side, and the full space below.
 */
public class UserProfileItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public UserProfileItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.isFullSpan()) {
            return;
        }

        if (params.getSpanIndex() == 0) {
            outRect.left = mSpace;
            outRect.right = mSpace / 2;
        } else {
            outRect.left = mSpace / 2;
            outRect.right = mSpace;
        }
        outRect.bottom = mSpace;
    }
}
