/*
 * Wraps the user-related REST endpoints. Each instance method builds an OkHttp request on
 * AppConstants.API_BASE_URL with an OAuth Authorization header and the app User-Agent, enqueues it
 * on a new OkHttpClient, and reports back through the caller's JSONReturner. A network failure
 * goes straight to onFailure with the exception's message. Any other response goes to the
 * inherited handleResponse, together with a Runnable that repeats the same call using the access
 * token then stored in shared preferences. The static updateUser follows a shorter path: it sends
 * no Authorization header and reads the status itself.
 */
package com.brivovio.UserProfile;

import android.content.Context;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handles all User API calls
 */
public class UserApiManager extends APIManager {

    /**
     * Gets a user object for a specific id
     * Callback: JSONReturner
     */
    public void getUserInfo(final String accessToken, final int userId,
                            final Context context, final JSONReturner jsonReturner) {
        //Setup
        OkHttpClient client = new OkHttpClient();
        // GET users/{userId}; for example, userId 42 gives API_BASE_URL + "users/42".
        Request userInfoRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        //Callback
        Call call = client.newCall(userInfoRequest);
        // enqueue runs the call asynchronously, so getUserInfo returns at once and the
        // JSONReturner is invoked later from OkHttp's callback thread, not from the caller's
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // Connection-level failures, such as no network or a timeout, arrive here with no
                // HTTP status; only the exception's localized message is passed on.
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // handleResponse chooses between success, failure and replay. The Runnable is only
                // the replay path and checks no status itself.
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // Re-enters getUserInfo with the same arguments except the token, so the
                        // replay goes through the same build, enqueue and handleResponse steps as
                        // the first attempt.
                        getUserInfo(token, userId, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Gets a user for a username
     * Callback: JSONReturner
     */
    public void getUserForUsername(final String accessToken, final String username,
                            final Context context, final JSONReturner jsonReturner) {
        //Setup
        OkHttpClient client = new OkHttpClient();
        // Shares the users/ path with getUserInfo; only the last segment differs, holding the
        // username as given. UserProfileActivity trims it before the call reaches here.
        Request userRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + username)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        //Callback
        Call call = client.newCall(userRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                // The same failure handling as every other call here: only the message text
                // reaches the caller.
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay keeps the username and swaps in the stored token.
                        getUserForUsername(token, username, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Gets a list of likers for a particular photo
     * Callback: JSONReturner
     */
    public void getLikedUsersForPhoto(final String accessToken, final int photoId, final Context context, final JSONReturner jsonReturner) {
        // GET photos/{photoId}/liked_by; for example, photo 7 gives photos/7/liked_by.
        Request likedUsersRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId + "/liked_by")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        //Callback
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(likedUsersRequest);
        // The request is built before the client here, but the order has no effect because nothing
        // is sent until enqueue.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay asks for the likers of the same photo with the stored token.
                        getLikedUsersForPhoto(token, photoId, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Gets a paged users photo stream (recent stream)
     * Callback: JSONReturner
     */
    public void getPhotosAtPage(final String accessToken, final int userId, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        // The page number goes into the query string; page 3 for user 42 gives
        // users/42/photos?page=3. No range check is made on pageNumber.
        Request photosRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId + "/photos?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        //Callback
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(photosRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay keeps the same page number, so the caller gets back the page
                        // it asked for.
                        getPhotosAtPage(token, userId, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Gets a paged list of users who a user is following
     * Callback: JSONReturner
     */
    public void getFollowingAtPage(final String accessToken, final int userId, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        //Setup
        OkHttpClient client = new OkHttpClient();
        //Callback
        Request followingRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId + "/following?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        // Built like getPhotosAtPage but on the following path; for example,
        // users/42/following?page=1.
        Call call = client.newCall(followingRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay keeps the userId and page, changing only the token.
                        getFollowingAtPage(token, userId, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Gets a paged list of users who follow a user
     * Callback: JSONReturner
     */
    public void getFollowersAtPage(final String accessToken, final int userId, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        //Setup
        OkHttpClient client = new OkHttpClient();
        //Callback
        Request followersRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId + "/followers?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        // The followers path, e.g. users/42/followers?page=2, is otherwise handled exactly like
        // the following list.
        Call call = client.newCall(followersRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay keeps the userId and page, changing only the token.
                        getFollowersAtPage(token, userId, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Makes a api request to follow a user
     * Callback: JSONReturner
     */
    public void followUser(final String accessToken, final int followingUserId, final Context context, final JSONReturner jsonReturner) {
        // OkHttp requires a body for PUT, so an empty body typed as JSON is sent; the follow
        // action is carried by the path alone.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), "");
        OkHttpClient client = new OkHttpClient();
        // PUT users/{followingUserId}/follow, where the id is that of the user to be followed, not
        // that of the signed-in user.
        Request followRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + followingUserId + "/follow")
                .put(formBody)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        //Callback
        client.newCall(followRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The caller receives only the exception's message text.
                jsonReturner.onFailure(e.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay calls followUser again, which builds a new empty body and a
                        // new request rather than reusing the old ones.
                        followUser(token, followingUserId, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Makes a api request to unfollow a user
     * Callback: JSONReturner
     */
    public void unFollowUser(final String accessToken, final int followingUserId, final Context context, final JSONReturner jsonReturner) {
        // The same empty-body PUT as followUser; only the path ends in unfollow instead of follow.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), "");
        OkHttpClient client = new OkHttpClient();
        Request unFollowRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + followingUserId + "/unfollow")
                .put(formBody)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        //Callback
        client.newCall(unFollowRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                jsonReturner.onFailure(e.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay repeats the unfollow for the same user id with the stored
                        // token.
                        unFollowUser(token, followingUserId, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Gets a users tasks at a specific page
     * Callback: JSONReturner
     */
    public void getTasksAtPage(final String accessToken, final int userId, final int pageNumber, final Context context, final JSONReturner jsonReturner) {
        //Setup
        OkHttpClient client = new OkHttpClient();
        //Callback
        Request tasksRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId + "/tasks?page=" + pageNumber)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        // users/{userId}/tasks?page=N, built and sent like the other paged calls.
        Call call = client.newCall(tasksRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // WE NEED TO REAUTHORIZE :(
                        //Get the stored accessToken
                        String token = SharedPreferencesManager.getAccessToken(context);
                        // The replay keeps the userId and page, changing only the token.
                        getTasksAtPage(token, userId, pageNumber, context, jsonReturner);
                    }
                });
            }
        });
    }

    /**
     * Static, unlike the other methods. It does not use handleResponse, takes no token or context,
     * and so has no replay path. The user is sent as JSON text in a PUT to users/{userId}.
     */
    public static void updateUser(final int userId, final JSONObject userJSONObj, final JSONReturner jsonReturner) {
        //Setup
        OkHttpClient client = new OkHttpClient();
        // JSONObject.toString gives compact JSON text. userJSONObj must be non-null, or this
        // throws before any request is made.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"),
                userJSONObj.toString());
        //Callback
        Request updateUserRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "users/" + userId)
                .put(body)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        Call call = client.newCall(updateUserRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                jsonReturner.onFailure(throwable.getLocalizedMessage());
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // isSuccessful is true for status codes 200 to 299; the body is read only in that
                // case.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so the body can be consumed
                    // only once.
                    jsonReturner.onSuccess(response.body().string());
                } else {
                    // For any other status, the Response's toString (protocol, code, message and
                    // URL) is passed on instead of the body.
                    jsonReturner.onFailure(response.toString());
                }
            }
        });
    }

}
