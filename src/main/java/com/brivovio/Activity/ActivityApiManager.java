/*
 * Sends authenticated GET requests to the activity API and hands the raw result to a JSONReturner.
 * Each method builds an OkHttp request with the OAuth token and user agent, enqueues it on the
 * inherited client, and sends network failures straight to the returner. Responses go to the
 * inherited handleResponse, along with a Runnable that repeats the same call using the access
 * token read again from shared preferences.
 */
package com.brivovio.Activity;

import android.content.Context;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ActivityApiManager extends APIManager {

	//Activity
	public void getActivityFeedEvents(String accessToken, final int mainUserId, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
		Request activityFeedRequest = new Request.Builder()
			.url(AppConstants.API_BASE_URL + "users/" + mainUserId + "/activity_feed?page=" + pageNumber)
			.addHeader("Authorization", "OAuth " + accessToken)
			.addHeader("User-Agent", AppConstants.USER_AGENT)
			.build();

		okHttpClient.newCall(activityFeedRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				jsonReturner.onFailure(e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				handleResponse(response, jsonReturner, context, new Runnable() {
					@Override
					public void run() {
						// The retry reads the token from preferences instead of reusing the
						// accessToken parameter, so any token stored since the first attempt is
						// the one sent.
						String accessToken = SharedPreferencesManager.getAccessToken(context);
						getActivityFeedEvents(accessToken, mainUserId, pageNumber, context, jsonReturner);
					}
				});
			}
		});
	}

    //Activity Events
    public void getActivityIdFromId(String accessToken, final String eventId, final Context context, final JSONReturner jsonReturner){
        // Follows the same pattern as the feed call, but fetches a single event by its id under
        // events/.
        Request eventRequest = new Request.Builder()
            .url(AppConstants.API_BASE_URL + "events/" + eventId)
            .addHeader("Authorization", "OAuth " + accessToken)
            .addHeader("User-Agent", AppConstants.USER_AGENT)
            .build();

        okHttpClient.newCall(eventRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getActivityIdFromId(accessToken, eventId, context, jsonReturner);
                    }
                });
            }
        });
    }
}
