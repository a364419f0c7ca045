/*
 * Shows the activity feed stored in the local database and drives loading through
 * MyActivityPresenter. The presenter fetches a page, stores it and calls eventsSavedToDatabase,
 * which requeries the database and swaps the new cursor into the adapter. Swipe-to-refresh
 * restarts at page 1, and reaching the bottom of the list requests the presenter's current page.
 * When the presenter reports the last page, the adapter's loading cell is hidden. Row taps come
 * back through MyActivitySelectionHandler and open photo or profile screens.
 */
package com.brivovio.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.Photo;
import com.brivovio.Models.User;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.R;
import com.brivovio.RecyclerViewUtilities.OnVerticalScrollListener;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.UserProfile.UserProfileActivity;

public class MyActivityFragment extends Fragment implements ActivityDisplayHandler, MyActivitySelectionHandler, PaginationManager {
	private MyActivityCursorAdapter mCursorAdapter;
	private MyActivityPresenter mPresenter;
	private SwipeRefreshLayout mRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_activity, container, false);

		((ODTActivity) getActivity()).registerAnalyticsView("A-Activity Feed");

		setUpRecyclerView(view);
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.myActivityRefreshLayout);
		// The refresh and scroll listeners read mPresenter only when they fire, so creating the
		// presenter after them works as long as no callback arrives before onCreateView finishes.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPresenter.currentPage = 1;
				mPresenter.getMyActivityEventsAtPage(getContext());
			}
		});


		mPresenter = new MyActivityPresenter(this, getContext());
		mPresenter.getMyActivityEventsAtPage(getContext());
		return view;
	}

	private void setUpRecyclerView(View view){
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.myActivityRecyclerView);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		mCursorAdapter = new MyActivityCursorAdapter(getContext(), getEventCursor(), this);
		recyclerView.setAdapter(mCursorAdapter);

		recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
			@Override
			public void onScrolledToBottom() {
				mPresenter.getMyActivityEventsAtPage(getContext());
			}
		});
	}

	private Cursor getEventCursor() {
		return AppDAO.getInstance().getMyActivityCursor(getContext());
	}

	@Override
	public void eventsSavedToDatabase() {
		// This is called from the presenter's network callback, so the fragment may already be
		// detached; a null activity skips the update. The new cursor is queried on the calling
		// thread, and only the swap runs on the UI thread.
		final FragmentActivity parentActivity = getActivity();
		if (parentActivity != null) {
			final Cursor newCursor = getEventCursor();
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCursorAdapter.mForceRefresh = true;
					mCursorAdapter.swapCursor(newCursor);

					if (mRefreshLayout.isRefreshing()){
						mRefreshLayout.setRefreshing(false);
					}
				}
			});
		}
	}

	/**
	 * Opens the photo list with a query that selects only this photo's id, passing the id again as
	 * the selected item.
	 */
	private void selectPhoto(Photo photo){
		Intent intent = new Intent(getContext(), PhotoLinearListActivity.class);
		String queryString = QueryStringBuilder.selectPhotoById(photo.getId());
		intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
		intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());
		startActivity(intent);
	}

	@Override
	public void didSelectComment(Photo photo) {
		selectPhoto(photo);
	}

	@Override
	public void didSelectPhoto(Photo photo) {
		selectPhoto(photo);
	}

	@Override
	public void didSelectUser(User user) {
		Intent intent = new Intent(getContext(), UserProfileActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}

	@Override
	public void reachedLastPage() {
		final FragmentActivity parentActivity = getActivity();
		if (parentActivity != null){
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing canLoadMore and then notifying makes the loading cell rebind and
					// hide itself. The refresh spinner is stopped here too, because a failed or
					// empty refresh also ends in this path.
					mCursorAdapter.canLoadMore = false;
					mCursorAdapter.notifyDataSetChanged();

					if (mRefreshLayout.isRefreshing()){
						mRefreshLayout.setRefreshing(false);
					}
				}
			});
		}
	}
}
