/*
 * Receives the assembled feed list and page from the Discover presenter.
 */
package com.brivovio.Discover.EndlessScroll;

import com.brivovio.Models.DiscoverEndlessScrollObj;

import java.util.ArrayList;

public interface DiscoverEndlessViewManager {
    void updateViewWithDiscoverObject(ArrayList<DiscoverEndlessScrollObj> scrollObjs, int page);
}
