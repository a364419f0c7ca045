/*
 * Wraps three HTTP calls on a photo's comments: fetching the list, posting a comment and deleting
 * one. Each call builds an OkHttp request with an OAuth access-token header and the app user
 * agent, enqueues it, and reports through the JSONReturner from OkHttp's background thread. Fetch
 * and delete pass the response to the inherited handleResponse, together with a Runnable that
 * repeats the same call with the access token read again from shared preferences. Post inspects
 * the response itself.
 */
package com.brivovio.Comments;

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

import org.json.JSONObject;

public class CommentsApiManager extends APIManager {

    /**
     * One client per manager instance, shared by all three calls.
     */
    OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * Content type of the request body sent by postCommentForPhoto.
     */
    public static final MediaType JSON = MediaType.parse("application/json");

    /**
     * GET on API_BASE_URL + "photos/{id}/comments"; photo 12 gives "photos/12/comments". No method
     * is set on the builder, so OkHttp's default, GET, is used.
     */
    public void getCommentsForPhoto(final int photoId, final String accessToken, final Context context, final JSONReturner jsonReturner) {
        final Request commentsRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId + "/comments")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        // enqueue returns at once; the callbacks later run on an OkHttp worker thread, not the UI
        // thread.
        mHttpClient.newCall(commentsRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures pass on only the exception's localized message.
                jsonReturner.onFailure(e.getLocalizedMessage());
            }
            @Override
            public void onResponse(final Response response) throws IOException
            {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The token is read again instead of reusing accessToken, so the repeated
                        // call uses whatever token is stored by then.
                        String newAccessToken = SharedPreferencesManager.getAccessToken(context);
                        getCommentsForPhoto(photoId, newAccessToken, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Unlike the other calls, this one skips handleResponse: a successful response goes to
     * onSuccess, any other to onFailure with its body, and the body is closed in every case.
     */
    public void postCommentForPhoto(final String accessToken, final int photoId, final JSONObject commentObj, final JSONReturner jsonReturner) throws IOException {
        // The body is the JSON text of commentObj.
        RequestBody requestBody = RequestBody.create(JSON, commentObj.toString());
        Request commentPostRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId + "/comments")
                .post(requestBody)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        mHttpClient.newCall(commentPostRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                jsonReturner.onFailure(e.getLocalizedMessage());
            }
            @Override
            public void onResponse(final Response response) throws IOException
            {
                if (response.isSuccessful()) {
                    jsonReturner.onSuccess(response.body().string());
                } else {
                    jsonReturner.onFailure(response.body().string());
                }
                response.body().close();
            }
        });
    }

    public void deleteComment(final String accessToken, final int photoId, final int commentId, final Context context, final JSONReturner jsonReturner) {
        // Same path with the comment id appended; photo 12 and comment 5 give
        // "photos/12/comments/5".
        final Request commentsRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId + "/comments/" + commentId)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .delete()
                .build();
        mHttpClient.newCall(commentsRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                jsonReturner.onFailure(e.getLocalizedMessage());
            }
            @Override
            public void onResponse(final Response response) throws IOException
            {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // Repeats the delete with the same ids but a freshly read token.
                        String newAccessToken = SharedPreferencesManager.getAccessToken(context);
                        deleteComment(newAccessToken, photoId, commentId, context, jsonReturner);
                    }
                });
            }
        });
    }
}
