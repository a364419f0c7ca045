package com.brivovio.RecyclerViewUtilities;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onScrolledToTop when the list can't scroll further up and onScrolledToBottom when it
 * can't scroll further down. Both run on every scroll event at that end, not once.
 */
public abstract class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!recyclerView.canScrollVertically(-1)) {
            onScrolledToTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onScrolledToBottom();
        }
    }

    public void onScrolledToTop() {
    }

    public void onScrolledToBottom() {
    }
}
