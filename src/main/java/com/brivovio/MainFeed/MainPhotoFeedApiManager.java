/*
 * Builds authenticated OkHttp requests against the API base URL for a user's paged photo feed and
 * for liking, unliking, flagging and deleting one photo, and sends each asynchronously on one
 * shared client. Every request carries an OAuth authorization header and the app user agent. Each
 * response goes to the inherited handleResponse along with the JSONReturner and a Runnable that
 * repeats the same call with the access token read again from SharedPreferencesManager, so a retry
 * uses a token stored after the first call. Callbacks arrive on OkHttp's worker threads, not the
 * main thread.
 */
package com.brivovio.MainFeed;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Models.Photo;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class MainPhotoFeedApiManager extends APIManager {

    /**
     * One client instance serves every call from this manager, so they share its connection pool
     * and dispatcher.
     */
    OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * Fetches one page of the feed for userId; pageNumber goes into the page query parameter
     * unchanged, so the caller drives paging.
     */
    public void getPhotoFeedForUserAtPage(final int userId, String accessToken, final int pageNumber, final Context context, final JSONReturner jsonReturner) {

        Request photoFeedRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId + "/photos/feed?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        // enqueue returns at once, and the outcome is delivered later to exactly one of the two
        // callback methods.
        mHttpClient.newCall(photoFeedRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network-level failures, such as no connection or a timeout, reach the
                // JSONReturner as the exception's localized message.
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any HTTP status arrives here, errors included; handleResponse decides what the
                // JSONReturner receives and whether to run the retry Runnable.
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The token is read again rather than reused from the original argument,
                        // so a retry uses whatever token is stored at that moment.
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getPhotoFeedForUserAtPage(userId, accessToken, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    public void likePhoto(final int photoId, String accessToken, final Context context, final JSONReturner jsonReturner) {

        // No method is set on the builder, so OkHttp sends this like as a GET.
        Request likeRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId + "/like")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        mHttpClient.newCall(likeRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Unlike the feed call, a failure here is only logged and the JSONReturner is
                // never called, so the caller gets no callback on a network error.
                Log.d("Comments Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        likePhoto(photoId, accessToken, context, jsonReturner);
                    }
                });
            }
        });
    }

    public void unlikePhoto(final int photoId, String accessToken, final Context context, final JSONReturner jsonReturner) {

        // Also sent as a GET, to the photo's unlike path.
        Request unlikeRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId + "/unlike")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        mHttpClient.newCall(unlikeRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // As with liking, a failure is logged only and jsonReturner hears nothing.
                Log.d("Like Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        unlikePhoto(photoId, accessToken, context, jsonReturner);
                    }
                });
            }
        });
    }

    public void flagPhotoAsInnapropriate(String accessToken, final Photo photo, final Context context, final JSONReturner jsonReturner) {

        // An empty JSON-typed body is built because OkHttp's put requires a body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), "");

        // Sent as a PUT to the photo's flag path, using the id from the Photo object.
        Request flagRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photo.getId() + "/flag")
                .put(requestBody)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        mHttpClient.newCall(flagRequest).enqueue(new Callback() {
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
                        flagPhotoAsInnapropriate(accessToken, photo, context, jsonReturner);
                    }
                });
            }
        });
    }

    public void deletePhoto(String accessToken, final Photo photo, final Context context, final JSONReturner jsonReturner) {

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), "");

        // Sent as a DELETE with the empty JSON body to the photo's own path.
        Request deleteRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photo.getId())
                .delete(requestBody)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        mHttpClient.newCall(deleteRequest).enqueue(new Callback() {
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
                        deletePhoto(accessToken, photo, context, jsonReturner);
                    }
                });
            }
        });
    }

}
