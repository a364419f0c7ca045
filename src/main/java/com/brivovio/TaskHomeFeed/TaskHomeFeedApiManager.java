/*
 * Requests one page of a user's task feed from the REST API and reports the raw response body
 * through a JSONReturner. The URL carries the user id and page number, and the access token goes
 * in an OAuth Authorization header. The call is enqueued with OkHttp, so getTaskFeedAtPage returns
 * before any result and the callbacks run on OkHttp's worker thread, not the caller's.
 */
package com.brivovio.TaskHomeFeed;

import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TaskHomeFeedApiManager {


    // ************************** Instance Variables **************************

    OkHttpClient mHttpClient;

    // ************************** Constructors **************************

    public TaskHomeFeedApiManager(){

        // One client per manager instance is reused for every feed request it sends.
        mHttpClient = new OkHttpClient();
    }

    // ************************** Main Methods **************************

    public void getTaskFeedAtPage(int userId, String accessToken, int pageNumber,final JSONReturner jsonReturner) throws IOException {

        // For user 7 and page 2 this builds API_BASE_URL + "users/7/tasks/feed?page=2".
        String taskFeedUrl = AppConstants.API_BASE_URL + "users/" + userId + "/tasks/feed?page=" + pageNumber;

        Request taskFeedRequest = new Request.Builder()
                .url(taskFeedUrl)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)

                .build();
        // enqueue returns at once; success or failure arrives later on a background thread.
        mHttpClient.newCall(taskFeedRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is logged and handed to jsonReturner.
                Log.d("Feed Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // Successful responses reach onSuccess; any other status reaches onFailure with
                // the error body.
                if (response.isSuccessful()) {

                    jsonReturner.onSuccess(response.body().string());
                } else {
                    // A non-2xx status still has a body, which is passed on as the failure text.
                    jsonReturner.onFailure(response.body().string());
                }
            }
        });

    }
}
