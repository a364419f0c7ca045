/*
 * Replaces the smooth scroll of a LinearLayoutManager with one whose speed comes from a
 * milliseconds-per-inch value fixed at construction, so larger values scroll more slowly. Each
 * smoothScrollToPosition call builds a new scroller aimed at the requested position.
 */
package com.brivovio.Discover.EndlessScroll;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A LinearLayoutManager whose smoothScrollToPosition moves at the given milliseconds per inch.
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    private final float mMillisecondsPerInch;

    public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout,
                                     float millisecondsPerInch) {
        super(context, orientation, reverseLayout);
        mMillisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Hands direction back to the layout manager, so orientation and reverse layout
                // decide which way the scroller moves.
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is milliseconds per inch over pixels per inch: at 100 ms per inch
                // on a 400 dpi screen each pixel takes 0.25 ms, so a 1000-pixel scroll lasts about
                // 250 ms.
                return mMillisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
