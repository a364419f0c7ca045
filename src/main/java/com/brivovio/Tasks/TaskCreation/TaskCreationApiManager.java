/*
 * Sends a new task as JSON in an asynchronous POST to the category's task endpoint, authorised
 * with the stored OAuth token. A failure to reach the server goes straight to
 * jsonReturner.onFailure. Any response goes to the inherited handleResponse together with a
 * Runnable that reads the access token again and repeats the same post.
 */
package com.brivovio.Tasks.TaskCreation;

import android.content.Context;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TaskCreationApiManager extends APIManager {

    public void postTask(final String accessToken, final String taskJsonString, final int categoryId, final Context context, final JSONReturner jsonReturner) {
       RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), taskJsonString);

        // For category 7 the URL is API_BASE_URL followed by "categories/7/tasks".
        Request taskPostRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "categories/" + categoryId + "/tasks")
                .post(requestBody)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        // A new client is built for every post, so no connection settings carry over between
        // calls.
        OkHttpClient okHttpClient = new OkHttpClient();

        okHttpClient.newCall(taskPostRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The token is read again instead of reusing the captured one, so a
                        // repeated post uses whatever token is stored by then.
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        postTask(accessToken, taskJsonString, categoryId, context, jsonReturner);
                    }
                });
            }
        });
    }

}
