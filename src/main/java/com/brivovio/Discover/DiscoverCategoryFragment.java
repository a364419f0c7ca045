/*
 * Browse screen: builds a RecyclerView of categories from the local database, starts an API
 * refresh through CategoryListPresenter, and turns the adapter's selections into activity
 * launches. It implements the selection and search interfaces, so the adapter and its header call
 * back into it. As a DatabaseUpdateNotifier, it swaps a fresh category cursor into the adapter
 * when the database changes. The casts to ODTActivity require the hosting activity to be an
 * ODTActivity.
 */
package com.brivovio.Discover;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.DatabaseUpdateNotifier;
import com.brivovio.Featured.FeaturedDiscoverActivity;
import com.brivovio.Models.Category;
import com.brivovio.PhotoTaskListing.PhotoTaskListingActivity;
import com.brivovio.R;
import com.brivovio.Search.SearchActivity;
import com.brivovio.TaskOverview.TaskOverviewActivity;

public class DiscoverCategoryFragment extends Fragment implements DatabaseUpdateNotifier,
        DiscoverCategorySelectionHandler,
        SearchUpdater {

    private CategoryListPresenter mPresenter;
    private CategoryCursorAdapter mCursorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discover, container, false);
        ((ODTActivity)getActivity()).registerAnalyticsView("A-Browse");

        Context context = getContext();
        mPresenter = new CategoryListPresenter(this, context);
        // The API fetch starts before the list exists; the list first shows the categories already
        // stored, and later changes arrive through databaseChanged.
        mPresenter.retrieveCategoriesFromApi(context);
        setUpRecyclerView(v);

        return v;
    }

    private void setUpRecyclerView(View v) {
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.discoverCategoryRecyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setItemAnimator(new DefaultItemAnimator());

        // true gives the list its header row; passing this works because the fragment implements
        // both interfaces the adapter needs.
        mCursorAdapter = new CategoryCursorAdapter(true, getContext(), getCategoryCursor(), this);
        rv.setAdapter(mCursorAdapter);
    }

    private Cursor getCategoryCursor() {
        return AppDAO.getInstance().getCategories(getContext());
    }

    @Override
    public void databaseChanged() {
        // getActivity returns null once the fragment is detached, and the change is then ignored.
        FragmentActivity parentActivity = getActivity();
        if (parentActivity != null) {
            // The query runs on the calling thread; only the adapter swap is posted to the UI
            // thread, where RecyclerView changes must happen.
            final Cursor newCursor = getCategoryCursor();
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCursorAdapter.changeCursor(newCursor);
                }
            });
        }
    }

    @Override
    public void onDatabaseOrNetworkError() {

    }

    @Override
    public void categoryWasSelected(Category category) {
        final Intent intent = new Intent(getContext(), PhotoTaskListingActivity.class);
        // The Category goes into the Intent as an extra, so it must be Parcelable or Serializable.
        intent.putExtra("category", category);
        ((ODTActivity)getActivity()).registerAnalyticsView("A-Category " + category.getName());
        startActivity(intent);
    }

    @Override
    public void trendingWasSelected() {
        final Intent intent = new Intent(getContext(), PhotoTaskListingActivity.class);
        // No category is sent here; the isTrending flag tells the listing activity what to show.
        intent.putExtra("isTrending", true);
        ((ODTActivity)getActivity()).registerAnalyticsView("A-Browse - Trending");
        startActivity(intent);
    }

    @Override
    public void doOfTheDayWasSelected() {
        final Intent intent = new Intent(getContext(), TaskOverviewActivity.class);
        intent.putExtra(TaskOverviewActivity.INTENT_IS_DO_OF_DAY, true);
        ((ODTActivity)getActivity()).registerAnalyticsView("A-Do of the Day");
        startActivity(intent);
    }

    @Override
    public void recentWasSelected() {
        //create the recent category and send the user to the listing activity
        final Intent intent = new Intent(getContext(), PhotoTaskListingActivity.class);
        // Recent uses a Category built in code rather than one read from the cursor, so the
        // listing activity receives it like any other category.
        Category recentCategory = Category.RecentCategory();
        intent.putExtra("category", recentCategory);
        ((ODTActivity)getActivity()).registerAnalyticsView("A-Category " + recentCategory.getName());
        startActivity(intent);
    }

    @Override
    public void discoverWasSelected() {
        final Intent intent = new Intent(getContext(), FeaturedDiscoverActivity.class);
        startActivity(intent);
    }

    @Override
    public void didEnterSearch(EditText searchBox) {
        // Hides the soft keyboard tied to the search box's window before starting the search
        // screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        final Intent intent = new Intent(getContext(), SearchActivity.class);
        // The text is read once, at this moment, and sent as searchTerm; an empty box still
        // launches the search.
        intent.putExtra("searchTerm", searchBox.getText().toString());
        startActivity(intent);
    }
}
