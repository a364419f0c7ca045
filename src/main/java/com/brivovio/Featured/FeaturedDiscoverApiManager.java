/*
 * Fetches the featured content: the discover list, and the photos and users of feature group 1.
 * Each method builds a GET request to AppConstants.API_BASE_URL with an OAuth authorization header
 * and the app's user agent, and queues it on a new OkHttpClient, so it returns before the response
 * arrives. A network failure is logged and passed to jsonReturner.onFailure. A response goes to
 * the inherited handleResponse together with a Runnable that reads the stored access token again
 * and repeats the same request whenever handleResponse runs it.
 */
package com.brivovio.Featured;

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

public class FeaturedDiscoverApiManager extends APIManager {

    public void getFeaturedItems(String accessToken, final Context context, final JSONReturner jsonReturner) {

        // Each call builds its own OkHttpClient. No client is shared between requests.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "discover")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        // enqueue returns at once. Both callbacks run on OkHttp's worker thread, not on the
        // caller's thread, so whoever receives the jsonReturner results must switch threads before
        // touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is logged and handed to jsonReturner.
                Log.d("Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Parsing the body and reporting to jsonReturner happen in handleResponse. This
                // method only supplies the Runnable that repeats the request.
                FeaturedDiscoverApiManager.this.handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The token is read from shared preferences again, not taken from the
                        // method's parameter, so a repeat uses whatever token is stored at that
                        // moment.
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        // Each repeat is a full new call with its own repeat Runnable, so how many
                        // times it repeats is decided entirely by handleResponse.
                        getFeaturedItems(accessToken, context, jsonReturner);
                    }
                });
            }
        });

    }

    /**
     * Uses the same request, failure and repeat pattern as getFeaturedItems, against the photos of
     * feature group 1.
     */
    public void getFeaturedPhotosData(String accessToken, final Context context, final JSONReturner jsonReturner) {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "feature_groups/1/photos")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                FeaturedDiscoverApiManager.this.handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getFeaturedPhotosData(accessToken, context, jsonReturner);
                    }
                });
            }
        });

    }

    /**
     * Uses the same pattern again, against the users of feature group 1.
     */
    public void getFeaturedUsersData(String accessToken, final Context context, final JSONReturner jsonReturner) {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "feature_groups/1/users")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                FeaturedDiscoverApiManager.this.handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getFeaturedUsersData(accessToken, context, jsonReturner);
                    }
                });
            }
        });

    }

}
