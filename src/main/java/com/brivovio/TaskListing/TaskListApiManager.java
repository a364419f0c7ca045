/*
 * Builds authenticated GET requests for three paged task feeds (popular tasks of a category,
 * recent tasks and trending tasks) and sends them asynchronously with OkHttp. Each method adds the
 * OAuth token and user agent headers. It then passes the response to the inherited handleResponse,
 * along with the JSONReturner and a Runnable. That Runnable reads the stored access token again
 * and calls the same method with the same page, so running it repeats the same request with the
 * newer token. Transport failures are only logged, and the JSONReturner is not called in that
 * case.
 */
package com.brivovio.TaskListing;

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

/**
 * Deals with all the API Calls that the app can make for task lists
 */
public class TaskListApiManager extends APIManager {

    /**
     * Fetches popular tasks for one category. For category 7 and page 2, the URL after
     * API_BASE_URL is categories/7/popular_tasks/?page=2. pageNumber is passed through unchanged,
     * so paging starts wherever the caller's counter starts.
     */
    public void getTasksAtPageForCategory(final String accessToken, final int categoryId, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient client = new OkHttpClient();
        Request taskListRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "categories/" + categoryId + "/popular_tasks/?page="+pageNumber)
                .addHeader("Authorization", "OAuth "+accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        // enqueue returns at once. The callbacks run later on an OkHttp worker thread, not the
        // Android main thread, so anything they reach that touches views must post to the UI
        // thread.
        client.newCall(taskListRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Photo Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The Runnable only describes a repeat of this request; whether and when it runs
                // is decided inside handleResponse.
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The token is read again here instead of reusing the captured parameter,
                        // so a repeat picks up whatever token is stored at that moment.
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getTasksAtPageForCategory(accessToken, categoryId, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Same flow for the general recent feed, which has no category in its path: page 3 gives
     * tasks/?page=3.
     */
    public void getRecentTasksAtPage(final String accessToken, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient client = new OkHttpClient();

        Request taskListRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "tasks/?page="+pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        client.newCall(taskListRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Photo Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getRecentTasksAtPage(accessToken, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Same flow again for the trending feed, tasks/trending/?page=N.
     */
    public void getTrendingTasksAtPage(final String accessToken, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient client = new OkHttpClient();
        Request taskListRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "tasks/trending/?page="+pageNumber)
                .addHeader("Authorization", "OAuth "+accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        client.newCall(taskListRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Photo Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getTrendingTasksAtPage(accessToken, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }
}
