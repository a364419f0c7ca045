/*
 * Builds authorized GET requests for a task, the daily task and a task's recent or trending photo
 * pages, and sends each one asynchronously on a single shared OkHttpClient. Results come back
 * through a JSONReturner on OkHttp's callback thread, not on the caller's thread. Most methods
 * hand the response to the inherited handleResponse along with a Runnable that repeats the same
 * call with the same arguments. The walkthrough call skips this and reports only successful
 * bodies.
 */
package com.brivovio.TaskOverview;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TaskOverviewApiManager extends APIManager {

	/**
	 * One client shared by every request this manager sends.
	 */
	OkHttpClient mHttpClient = new OkHttpClient();

	public void getTaskInfo(final int taskId, String accessToken, final Context context, final JSONReturner jsonReturner) {

		Request taskRequest = new Request.Builder()
				.url(AppConstants.API_BASE_URL + "tasks/" + taskId)
				.addHeader("Authorization", "OAuth " + accessToken)
				.addHeader("User-Agent", AppConstants.USER_AGENT)
				.build();

		// enqueue returns at once and the callbacks run later on an OkHttp worker thread, so any
		// JSONReturner code that updates views has to move back to the main thread itself.
		mHttpClient.newCall(taskRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

				jsonReturner.onFailure(e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The Runnable rebuilds the request with the token now stored in shared
				// preferences rather than the accessToken parameter, so a repeat picks up a token
				// saved after the first call.
				handleResponse(response, jsonReturner, context, new Runnable() {
					@Override
					public void run() {
						String accessToken = SharedPreferencesManager.getAccessToken(context);
						getTaskInfo(taskId, accessToken, context, jsonReturner);
					}
				});
			}
		});
	}

	public void getTaskOfTheDay(String accessToken, final Context context, final JSONReturner jsonReturner) {

		Request taskRequest = new Request.Builder()
				.url(AppConstants.API_BASE_URL + "tasks/daily")
				.addHeader("Authorization", "OAuth " + accessToken)
				.addHeader("User-Agent", AppConstants.USER_AGENT)
				.build();

		mHttpClient.newCall(taskRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

				// Unlike getTaskInfo, this reports e.toString(), which includes the exception
				// class name and not just the localized message.
				jsonReturner.onFailure(e.toString());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				handleResponse(response, jsonReturner, context, new Runnable() {
					@Override
					public void run() {
						String accessToken = SharedPreferencesManager.getAccessToken(context);
						getTaskOfTheDay(accessToken, context, jsonReturner);
					}
				});
			}
		});
	}

	/**
	 * Uses the same daily endpoint as getTaskOfTheDay but skips handleResponse. A network failure
	 * is only logged, and a response that is not successful produces no callback, so jsonReturner
	 * may never be called.
	 */
	public void getWalkthroughTask(String accessToken, final JSONReturner jsonReturner) throws IOException {
		Request taskRequest = new Request.Builder()
				.url(AppConstants.API_BASE_URL + "tasks/daily")
				.addHeader("Authorization", "OAuth " + accessToken)
				.addHeader("User-Agent", AppConstants.USER_AGENT)
				.build();

		mHttpClient.newCall(taskRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.e("Task Overview", e.getLocalizedMessage());
			}
			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					// body().string() reads the whole body into memory and can be called only once
					// per response.
					jsonReturner.onSuccess(response.body().string());
				}
			}
		});
	}

	/**
	 * pageNumber goes into the query string as given; the caller keeps track of which page comes
	 * next.
	 */
	public void getRecentTaskOverviewAtPage(final int taskId, String accessToken, final int pageNumber, final Context context, final JSONReturner jsonReturner) {

		Request photoFeedRequest = new Request.Builder()
				.url(AppConstants.API_BASE_URL + "tasks/" + taskId + "/photos?page=" + pageNumber)
				.addHeader("Authorization", "OAuth " + accessToken)
				.addHeader("User-Agent", AppConstants.USER_AGENT)
				.build();

		mHttpClient.newCall(photoFeedRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// jsonReturner hears nothing of network failures here, unlike in getTaskInfo and
				// getTaskOfTheDay.
				Log.d("Task Overview", e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				handleResponse(response, jsonReturner, context, new Runnable() {
					@Override
					public void run() {
						String accessToken = SharedPreferencesManager.getAccessToken(context);
						getRecentTaskOverviewAtPage(taskId, accessToken, pageNumber, context, jsonReturner);
					}
				});
			}
		});
	}

	/**
	 * Same as the recent-photos request except for the trending path segment; the retry Runnable
	 * keeps the same task and page.
	 */
	public void getPopularTaskOverviewAtPage(final int taskId, String accessToken, final int pageNumber, final Context context, final JSONReturner jsonReturner) {

		Request photoFeedRequest = new Request.Builder()
				.url(AppConstants.API_BASE_URL + "tasks/" + taskId + "/photos/trending?page=" + pageNumber)
				.addHeader("Authorization", "OAuth " + accessToken)
				.addHeader("User-Agent", AppConstants.USER_AGENT)
				.build();

		mHttpClient.newCall(photoFeedRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.d("Task Overview", e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				handleResponse(response, jsonReturner, context, new Runnable() {
					@Override
					public void run() {
						String accessToken = SharedPreferencesManager.getAccessToken(context);
						getPopularTaskOverviewAtPage(taskId, accessToken, pageNumber, context, jsonReturner);
					}
				});
			}
		});
	}
}
