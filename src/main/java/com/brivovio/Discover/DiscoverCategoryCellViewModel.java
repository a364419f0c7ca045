/*
 * Fills category and header cells for CategoryCursorAdapter. A category cell shows the name of the
 * Category built from the cursor it is given. A header cell gets click listeners that forward each
 * of its four shortcuts to the selection handler, plus a search-action listener that passes the
 * search box to the search updater. The class holds no state, so one instance can bind any number
 * of cells.
 */
package com.brivovio.Discover;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brivovio.Models.Category;

public class DiscoverCategoryCellViewModel {

    public void bindCategory(final CategoryCursorAdapter.CategoryViewHolder viewHolder, Cursor cursor) {
        Category category = new Category(cursor);
        viewHolder.mNameTextView.setText(category.getName());
    }

    public void bindHeader(final CategoryCursorAdapter.HeaderViewHolder viewHolder,
                           final DiscoverCategorySelectionHandler selectionHandler,
                           final SearchUpdater searchUpdater) {

        //bind discover button and container
        View.OnClickListener discoverCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.discoverWasSelected();
            }
        };
        // The button and its surrounding container share one listener, so tapping either one makes
        // the same handler call.
        viewHolder.mDiscoverContainer.setOnClickListener(discoverCL);
        viewHolder.mDiscoverButton.setOnClickListener(discoverCL);

        //bind dod button and container
        View.OnClickListener dodCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.doOfTheDayWasSelected();
            }
        };
        viewHolder.mDodContainer.setOnClickListener(dodCL);
        viewHolder.mDoOfTheDayButton.setOnClickListener(dodCL);

        //bind featured button and container
        View.OnClickListener featuredCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The featured shortcut calls recentWasSelected; the fragment answers that call
                // with the recent category listing.
                selectionHandler.recentWasSelected();
            }
        };
        viewHolder.mFeaturedContainer.setOnClickListener(featuredCL);
        viewHolder.mFeaturedButton.setOnClickListener(featuredCL);

        //bind trending button and container
        View.OnClickListener trendingCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionHandler.trendingWasSelected();
            }
        };
        viewHolder.mTrendingContainer.setOnClickListener(trendingCL);
        viewHolder.mTrendingButton.setOnClickListener(trendingCL);

        //search edit text view listener
        viewHolder.mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; any other action returns false, so the
                // framework's default handling still applies to it.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Passes the EditText itself, so the receiver can read its text and use its
                    // window token.
                    searchUpdater.didEnterSearch(viewHolder.mSearchBox);
                    handled = true;
                }
                return handled;
            }
        });
    }
}
