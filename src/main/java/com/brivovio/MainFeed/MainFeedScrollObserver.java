/*
 * Callback a scrolling list uses to report that it scrolled, passing a visible-item threshold.
 */
package com.brivovio.MainFeed;

public interface MainFeedScrollObserver {
    public void recyclerViewDidScroll(int visibleThreshold);
}
