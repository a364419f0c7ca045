/*
 * Callbacks for taps in the category list: on a category row, or on one of the header's four
 * shortcuts.
 */
package com.brivovio.Discover;

import com.brivovio.Models.Category;

public interface DiscoverCategorySelectionHandler {
    void categoryWasSelected(Category category);

    void trendingWasSelected();

    void doOfTheDayWasSelected();

    void recentWasSelected();

    void discoverWasSelected();
}
