/*
 * Lets the user pick a category and returns it to the activity that started this screen. The
 * presenter is asked to fetch categories from the API, but the list itself is drawn from a cursor
 * over the categories already stored in the database. Each database-change notification queries a
 * fresh cursor and swaps it into the adapter on the UI thread. Picking a row puts the category in
 * the result under INTENT_SELECTED_CATEGORY with RESULT_OK and closes the screen.
 */
package com.brivovio.Tasks;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.DatabaseUpdateNotifier;
import com.brivovio.Discover.CategoryCursorAdapter;
import com.brivovio.Discover.CategoryListPresenter;
import com.brivovio.Discover.DiscoverCategorySelectionHandler;
import com.brivovio.Discover.SearchUpdater;
import com.brivovio.Models.Category;
import com.brivovio.R;

public class CategoryListActivity extends NavBackActivity implements DatabaseUpdateNotifier, DiscoverCategorySelectionHandler, SearchUpdater {

    /**
     * Extra key under which categoryWasSelected stores the chosen category; callers read the
     * result back with this same key.
     */
    public static final String INTENT_SELECTED_CATEGORY = "selectedCategory";
    /**
     * Request code a caller can pass to startActivityForResult to recognise this screen's result;
     * nothing in this class reads it.
     */
    public static final int CATEGORY_SELECTION_REQUEST_CODE = 14;

    private CategoryListPresenter mPresenter;
    private CategoryCursorAdapter mCursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_category_list);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setBackArrow("",myToolbar);
        mPresenter = new CategoryListPresenter(this, this);
        // The API fetch starts before the list is built. The list shows whatever the database
        // already holds, and later database changes reach it through databaseChanged.
        mPresenter.retrieveCategoriesFromApi(this);
        setUpRecyclerView();
    }

    private void setUpRecyclerView(){
        RecyclerView rv = (RecyclerView) findViewById(R.id.categoryListingRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts from the categories already stored, so rows can appear before the API
        // fetch has finished.
        mCursorAdapter = new CategoryCursorAdapter(false, this, AppDAO.getInstance().getCategoriesWithoutHeader(this), this);
        rv.setAdapter(mCursorAdapter);
    }

    @Override
    public void databaseChanged() {
        // The query runs on whatever thread delivers the notification. Only the cursor swap is
        // posted to the UI thread, because Android views may be changed only there.
        final Cursor newCursor = AppDAO.getInstance().getCategoriesWithoutHeader(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCursorAdapter.changeCursor(newCursor);
            }
        });
    }

    @Override
    public void onDatabaseOrNetworkError() {

    }

    @Override
    public void categoryWasSelected(Category selectedCategory) {
        // Returns the chosen category to the caller with RESULT_OK and closes the screen, so the
        // category must be storable as an intent extra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(INTENT_SELECTED_CATEGORY, selectedCategory);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void trendingWasSelected() {

    }

    @Override
    public void doOfTheDayWasSelected() {

    }

    @Override
    public void recentWasSelected() {

    }

    @Override
    public void discoverWasSelected() {

    }

    @Override
    public void didEnterSearch(EditText searchEditText) {

    }
}
