/*
 * Shows a two-column staggered grid of photos for one list source (trending, category, search or
 * user profile), chosen by the fragment arguments. The fragment builds a presenter that fetches
 * pages from the server and stores them locally. The presenter calls back through photosWereLoaded
 * and reachedLastPage, and the fragment then swaps the adapter onto a fresh database cursor or
 * stops further loading. Scrolling to the bottom loads the next page, pull-to-refresh restarts at
 * page one, and a local broadcast about deleted content forces a cursor reload.
 */
package com.brivovio.PhotoListing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.MainFeed.MainPhotoFeedFragment;
import com.brivovio.Models.Photo;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.ODTStaggeredGridLayoutManager;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.RecyclerViewUtilities.SpacesItemDecoration;

import java.util.ArrayList;

public class PhotoStaggeredListFragment extends Fragment implements PhotoListActions, PaginationManager {
    /**
     * Argument key for the int resource id, which is the category id for category lists;
     * onCreateView reads it with getInt, so a missing key yields 0.
     */
    public static String PHOTO_LIST_RESOURCE_ID = "resourceId";

    private PhotoListAdapter mAdapter;
    private PhotoStaggeredListPresenter mPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Reloads the grid when content is deleted elsewhere. The empty list is ignored by
     * photosWereLoaded, which only re-queries the presenter's cursor, so the grid shows whatever
     * the local database now holds.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            photosWereLoaded(new ArrayList<>());
        }
    };

    public PhotoStaggeredListFragment() {

    }

    // ----------------------------------
    // Life Cycle
    // ----------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_staggered_list, container, false);
        // The arguments must carry the list type as a string matching a ListSourceTypeEnum
        // constant name; valueOf throws if it is missing or unknown.
        Bundle bundle = getArguments();

        // Get the display metrics for scaling
        mDisplayMetrics = new DisplayMetrics();
        // Metrics must be filled before setUpRecyclerView, which hands them to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        int resourceId = bundle.getInt(PHOTO_LIST_RESOURCE_ID);
        ListSourceTypeEnum resourceType = ListSourceTypeEnum.valueOf(bundle.getString(AppConstants.INTENT_LIST_RESOURCE_TYPE));

        setAnalyticsFromSource(resourceType);

        // The presenter must exist before setUpRecyclerView because the adapter's first cursor
        // comes from it; the fragment serves as both PhotoListActions and, through a cast in the
        // presenter, PaginationManager.
        mPresenter = new PhotoStaggeredListPresenter(resourceType, resourceId, getContext(), this);

        if (resourceType == ListSourceTypeEnum.search) {
            // Search lists need the term set before the first getPhotos call, which serialises it
            // into the request.
            mPresenter.mSearchTerm = bundle.getString("searchTerm");
        }

        mPresenter.getPhotos(getContext());

        setUpRecyclerView(view);

        setUpDataUpdateBroadcastListener();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.photoListingSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next fetch start over; for search lists page 1
                // also opens a new local search session in the presenter.
                mPresenter.currentPage = 1;
                mPresenter.getPhotos(getContext());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Balances the registration made in onCreateView so a destroyed view no longer receives
        // deletion broadcasts.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    // ----------------------------------
    // UI Setup
    // ----------------------------------

    private void setAnalyticsFromSource(final ListSourceTypeEnum source) {
        // Maps the list source to an analytics screen name; a type without a case is registered
        // with an empty name. The host activity must be an ODTActivity or the cast below throws.
        String remoteName = "";
        switch (source) {
            case trending:
                remoteName = "A-Trending Photo Feed";
                break;
            case userProfile:
                remoteName = "A-User Photo Feed";
                break;
            case search:
                remoteName = "A-Search Photo Feed";
                break;
            case category:
                remoteName = "A-Category Photo Feed";
                break;
            default:
                break;
        }
        ((ODTActivity) getActivity()).registerAnalyticsView(remoteName);
    }

    private void setUpDataUpdateBroadcastListener() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(MainPhotoFeedFragment.BROADCAST_INTENT_CONTENT_WAS_DELETED));
    }

    private void setUpRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.photoRecyclerView);
        // Two vertical columns of cells with varying heights.
        recyclerView.setLayoutManager(new ODTStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Set up the spacing between the cells
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        recyclerView.addItemDecoration(decoration);

        // The adapter starts on whatever the local database already holds for this list, before
        // the first fetch returns; later pages replace this cursor through photosWereLoaded.
        mAdapter = new PhotoListAdapter(getContext(), mPresenter.getPhotoCursor(getContext()), this, mDisplayMetrics);
        recyclerView.setAdapter(mAdapter);

        // Set up the scrolling listener
        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledToBottom() {
                // Requests the presenter's currentPage, which each handled response moves to the
                // server's next page.
                mPresenter.getPhotos(getContext());
            }
        });
    }

    private void stopRefreshIfNeeded() {
        FragmentActivity fragmentActivity = this.getActivity();
        // Skips the work when the fragment is detached or its activity is closing, since there is
        // no UI to update; the spinner change is posted to the UI thread so it runs there
        // whichever thread the presenter calls from.
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check covers callbacks that arrive before onCreateView has looked
                    // the layout up, since the fetch and broadcast receiver start first.
                    if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    // ----------------------------------
    // Interface Overrides
    // ----------------------------------

    public void photosWereLoaded(ArrayList<Photo> photos) {
        // The photos argument is not used. The adapter is re-pointed at a new query of the local
        // database, where the presenter stored the page before calling back.
        FragmentActivity parentActivity = this.getActivity();
        if (parentActivity != null) {

            stopRefreshIfNeeded();
            // The cursor is queried on the calling thread and only the swap onto the adapter is
            // posted to the UI thread.
            final Cursor newCursor = mPresenter.getPhotoCursor(getContext());
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.changeCursor(newCursor);
                }
            });
        }
    }

    public void photoWasSelected(Photo photo) {
        Intent intent = new Intent(getContext(), PhotoLinearListActivity.class);

        String queryString = "";
        // Chooses the query string handed to the linear list. Trending and category both use the
        // category query with mResourceId, and user-profile lists pass an empty string.
        switch (mPresenter.getmPhotoListEnum()) {
            case trending:
                queryString = QueryStringBuilder.queryStringForCategoryPhotos(mPresenter.mResourceId);
                break;
            case search:
                queryString = QueryStringBuilder.queryStringForPhotosSearch();
                break;
            case category:
                queryString = QueryStringBuilder.queryStringForCategoryPhotos(mPresenter.mResourceId);
                break;
            default:
                break;
        }

        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
        startActivity(intent);
    }

    // ----------------------------------
    // Pagination Manager Overrides
    // ----------------------------------

    public void reachedLastPage() {
        // Called by the presenter when a page comes back short or empty, so any refresh spinner is
        // stopped as well.
        stopRefreshIfNeeded();
        FragmentActivity parentActivity = this.getActivity();
        if (parentActivity != null) {

            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Turning off canLoadMore and redrawing every item tells the adapter no
                    // further pages exist.
                    mAdapter.canLoadMore = false;
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
