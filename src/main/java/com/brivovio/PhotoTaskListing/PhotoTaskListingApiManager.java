/*
 * Fetches paged photo lists from the REST API: one category's photos, recent photos and trending
 * photos. Each method builds a GET request from AppConstants.API_BASE_URL with an OAuth
 * Authorization header and the app User-Agent. It then enqueues the request on a fresh
 * OkHttpClient, so the call returns at once and results arrive on OkHttp's worker thread. Network
 * failures go to jsonReturner.onFailure. Responses go to the inherited handleResponse together
 * with a Runnable that repeats the same request, re-reading the access token from
 * SharedPreferencesManager when it runs.
 */
package com.brivovio.PhotoTaskListing;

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

public class PhotoTaskListingApiManager extends APIManager {

    /**
     * Example: categorId 5 and pageNumber 2 request API_BASE_URL + "categories/5/photos/?page=2".
     * The page number is sent unchanged, so the caller picks the page numbering.
     */
    public void getPhotosForCategoryAtPage(
            final String accessToken, final int categorId, final int pageNumber,
            final Context context, final JSONReturner jsonReturner) {

        // A new client is created for every call, so no client state carries over between
        // requests.
        OkHttpClient httpClient = new OkHttpClient();

        Request photoFeedRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "categories/" + categorId + "/photos/?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        httpClient.newCall(photoFeedRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is logged and handed to jsonReturner.
                Log.d("Photo Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // handleResponse receives the response, the same jsonReturner and context, and a
                // retry Runnable; what it does with the response is decided in APIManager.
                PhotoTaskListingApiManager.this.handleResponse(response, jsonReturner,
                        context, new Runnable() {
                            @Override
                            public void run() {
                                // The token is read again here instead of reusing the accessToken
                                // parameter, so a retry uses whatever token is stored at that
                                // moment. The category and page stay the same.
                                String accessToken = SharedPreferencesManager.getAccessToken(context);
                                PhotoTaskListingApiManager.this.getPhotosForCategoryAtPage(
                                        accessToken, categorId, pageNumber, context, jsonReturner);
                            }
                        });
            }
        });
    }

    /**
     * Same flow as getPhotosForCategoryAtPage, but requests API_BASE_URL + "photos/?page=N" with
     * no category.
     */
    public void getRecentPhotos(final String accessToken, final int pageNumber,
                                final Context context, final JSONReturner jsonReturner) {

        OkHttpClient httpClient = new OkHttpClient();

        Request photoFeedRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        httpClient.newCall(photoFeedRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Photo Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                PhotoTaskListingApiManager.this.handleResponse(response, jsonReturner,
                        context, new Runnable() {
                            @Override
                            public void run() {
                                String accessToken = SharedPreferencesManager.getAccessToken(context);
                                // Retries the recent list for the same page with the freshly read
                                // token.
                                PhotoTaskListingApiManager.this.getRecentPhotos(accessToken, pageNumber, context, jsonReturner);
                            }
                        });
            }
        });
    }

    /**
     * Same flow again for the trending list. The path appended to API_BASE_URL is
     * "/photos/trending?page=N".
     */
    public void getTrendingPhotosAtPage(final String accessToken, final int pageNumber,
                                      final Context context, final JSONReturner jsonReturner) {

        OkHttpClient httpClient = new OkHttpClient();

        Request photoFeedRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "/photos/trending?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        httpClient.newCall(photoFeedRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Photo Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                PhotoTaskListingApiManager.this.handleResponse(response, jsonReturner,
                        context, new Runnable() {
                            @Override
                            public void run() {
                                String accessToken = SharedPreferencesManager.getAccessToken(context);
                                PhotoTaskListingApiManager.this.getTrendingPhotosAtPage(accessToken, pageNumber, context, jsonReturner);
                            }
                        });
            }
        });
    }
}
