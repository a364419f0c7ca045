/*
 * Loads pages of the main user's activity feed, saves them to the database and reports to the
 * fragment. Each fetch uses the inherited currentPage. A non-empty page is stored and then
 * announced through eventsSavedToDatabase. A failure, a null parse result or an empty or missing
 * event list all end in reachedLastPage.
 */
package com.brivovio.Activity;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.EventApiResponse;
import com.brivovio.ODTPresenter;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

public class MyActivityPresenter extends ODTPresenter {
	private ActivityApiManager mApiManager = new ActivityApiManager();
	private ActivityDisplayHandler mActivityDisplayHandler;
	private PaginationManager mPaginationManager;

	public MyActivityPresenter(ActivityDisplayHandler activityDisplayHandler, Context context) {
		super(context);
		mActivityDisplayHandler = activityDisplayHandler;
		// The display handler must also implement PaginationManager; otherwise this cast throws.
		mPaginationManager = (PaginationManager) activityDisplayHandler;
	}

	public void getMyActivityEventsAtPage(final Context context){
		int mainUserId = SharedPreferencesManager.getMainUserId(context);
		mApiManager.getActivityFeedEvents(getmAccessToken(), mainUserId, currentPage, context, new JSONReturner() {
			@Override
			public void onSuccess(String jsonString) {
				EventApiResponse eventApiResponse = mJSONTransformer.eventsWithPaginationFromJSONString(jsonString);

				if (eventApiResponse != null) {
					handleMyActivityFeedResponse(eventApiResponse, context);
				}else {
					mPaginationManager.reachedLastPage();
				}
			}

			@Override
			public void onFailure(String responseString) {
				mPaginationManager.reachedLastPage();
			}
		});
	}

	private void handleMyActivityFeedResponse(EventApiResponse eventApiResponse, Context context){
		if (eventApiResponse.mEvents != null){
			if (eventApiResponse.mEvents.size() == 0){
				mPaginationManager.reachedLastPage();
			}else {
				int mainUserId = SharedPreferencesManager.getMainUserId(context);
				AppDAO.getInstance().setEvents(eventApiResponse.mEvents, currentPage, mainUserId, context);
				mActivityDisplayHandler.eventsSavedToDatabase();
			}
		}else {
			mPaginationManager.reachedLastPage();
		}

		// currentPage advances only after the events were stored under the page they came from.
		// For example, current page 1 with next page 2 makes the next fetch request page 2, while
		// an unchanged next page leaves currentPage as it is.
		if (eventApiResponse.mPagination.getNextPage() != currentPage) {
			currentPage = eventApiResponse.mPagination.getNextPage();
		}
	}
}
