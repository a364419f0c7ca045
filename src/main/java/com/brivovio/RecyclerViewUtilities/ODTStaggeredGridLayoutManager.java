/*
 * Staggered grid layout manager that only passes span count and orientation to its parent and adds
 * no behaviour.
 */
package com.brivovio.RecyclerViewUtilities;

import android.support.v7.widget.StaggeredGridLayoutManager;

public class ODTStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public ODTStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
