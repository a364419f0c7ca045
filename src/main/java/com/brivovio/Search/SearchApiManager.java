/*
 * Sends the app's search queries to the backend API. Each public method turns a caller-built JSON
 * object into the body of a POST to a users, photos or tasks search endpoint, with the page number
 * in the query string and the access token and user agent in headers. Calls run asynchronously
 * through OkHttp, so results arrive only through the JSONReturner. Network failures go straight to
 * its onFailure. Every HTTP response goes to the inherited handleResponse together with a Runnable
 * that repeats the search with the token currently stored in SharedPreferencesManager.
 */
package com.brivovio.Search;

import android.content.Context;
import android.util.Log;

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

/**
 * Holds no fields of its own; each call builds its own client and request, so concurrent searches
 * share nothing in this class.
 */
public class SearchApiManager extends APIManager {
    /**
     * Posts userSearchObj to users/search; for pageNumber 2 the URL ends in users/search?page=2.
     * The callbacks below run on an OkHttp worker thread, not the caller's thread, so whatever
     * jsonReturner does also runs off the main thread.
     */
    public void searchForUserByUsername(final String accessToken, final JSONObject userSearchObj, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient httpClient = new OkHttpClient();

        // The body is the JSON text of the query object, sent as application/json; its fields are
        // not inspected or checked here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), userSearchObj.toString());

        // The header value is the literal prefix OAuth plus a space, then the token: a token
        // abc123 gives "OAuth abc123". An empty token still sends the prefix.
        Request userSearchRequest = new Request.Builder().url(AppConstants.API_BASE_URL + "users/search?page=" + pageNumber).post(requestBody).addHeader("Authorization", "OAuth " + accessToken).addHeader("User-Agent", AppConstants.USER_AGENT).build();

        httpClient.newCall(userSearchRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only the exception's localized message is passed on, so callers cannot tell
                // kinds of I/O error apart, and the message may be null.
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Success, error and retry decisions are left to the inherited handleResponse; the
                // Runnable is the action it can invoke to repeat this search.
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The token is re-read from preferences instead of reusing the captured
                        // parameter, so a token saved between the first attempt and the retry is
                        // the one sent.
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        // Calling the public method again builds a fresh client and request, and
                        // its response again passes through handleResponse with a new retry
                        // Runnable.
                        searchForUserByUsername(accessToken, userSearchObj, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Sends the same users/search request as the username search, with the same headers; which
     * field is searched depends only on the contents of userSearchObj.
     */
    public void searchForUserByName(final String accessToken, final JSONObject userSearchObj, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient httpClient = new OkHttpClient();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), userSearchObj.toString());

        Request userSearchRequest = new Request.Builder().url(AppConstants.API_BASE_URL + "users/search?page=" + pageNumber).post(requestBody).addHeader("Authorization", "OAuth " + accessToken).addHeader("User-Agent", AppConstants.USER_AGENT).build();

        httpClient.newCall(userSearchRequest).enqueue(new Callback() {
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
                        searchForUserByUsername(accessToken, userSearchObj, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Targets photos/search; unlike the user searches, it also logs the failure message under the
     * tag Photo Search Failed before reporting it.
     */
    public void searchForPhotos(final String accessToken, final JSONObject searchQueryObj, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient httpClient = new OkHttpClient();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), searchQueryObj.toString());

        Request photoSearchRequest = new Request.Builder().url(AppConstants.API_BASE_URL + "photos/search?page=" + pageNumber).post(requestBody).addHeader("Authorization", "OAuth " + accessToken).addHeader("User-Agent", AppConstants.USER_AGENT).build();

        httpClient.newCall(photoSearchRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("Photo Search Failed",e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        searchForPhotos(accessToken, searchQueryObj, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Targets tasks/search and logs the full query JSON at debug level under the tag QUERY before
     * sending it.
     */
    public void searchForTasks(final String accessToken, final JSONObject tasksQueryObj, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient httpClient = new OkHttpClient();

        Log.d("QUERY", tasksQueryObj.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), tasksQueryObj.toString());

        Request taskSearchRequest = new Request.Builder().url(AppConstants.API_BASE_URL + "tasks/search?page=" + pageNumber).post(requestBody).addHeader("Authorization", "OAuth " + accessToken).addHeader("User-Agent", AppConstants.USER_AGENT).build();

        httpClient.newCall(taskSearchRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("Task Search Failed",e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        // Repeats the task search with the same query object and page, so the
                        // retried request differs only in the token it carries.
                        searchForTasks(accessToken, tasksQueryObj, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }
}
