package com.brivovio.APIManager;

import android.content.Context;
import android.util.Log;

import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles all communications with the API Endpoint
 */
public class APIManager {

    /**
     * Shared by calls made through this instance. authenticateUser and verifyAccount each build a
     * separate client.
     */
    protected OkHttpClient okHttpClient;

    public APIManager() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * This method is used to authenticate the user using the username and password stored in
     * the shared preferences.

     * @param successRunable The runnable that should run after successfully authenticating the user,
     *                       this should go back to the original method that called the authenticateUser method.
     * @param jsonReturner The Interface of the original request, told when the token request fails
     */
    protected void authenticateUser(final Runnable successRunable, final Context context, final JSONReturner jsonReturner) {
        // OAuth password grant with the credentials from shared preferences. Network errors and
        // error responses go to jsonReturner.onFailure; responses without access_token are only
        // logged, so successRunable never runs in those cases.
        String username = SharedPreferencesManager.getUsername(context);
        String password = SharedPreferencesManager.getPassword(context);

        RequestBody requestBody = new FormEncodingBuilder()
              .add("grant_type", "password")
              .add("client_id", AppConstants.OAUTH_CLIENTID)
              .add("client_secret", AppConstants.OAUTH_SECRET)
              .add("username", username)
              .add("password", password)
              .build();
        Request request = new Request.Builder()
              .url(AppConstants.API_BASE_URL + "oauth/access_token")
              .post(requestBody)
              .addHeader("User-Agent", AppConstants.USER_AGENT)
              .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("Login Exception", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    String jsonData = response.body().string();
                    try {
                        JSONObject responseObject = new JSONObject(jsonData);
                        if (responseObject.has("access_token")) {
                            String accessToken = responseObject.getString("access_token");
                            // The token is stored before verification, so a retried request that
                            // reads preferences gets the new token.
                            SharedPreferencesManager.setAccessToken(accessToken, context);
                            verifyAccount(accessToken, successRunable);
                        }
                    } catch (JSONException e) {
                        Log.d("Login JSON Exception", e.getLocalizedMessage());
                    }
                } else {
                    String errorString = response.body().string();
                    try {
                        JSONObject error = new JSONObject(errorString);
                        error.isNull("error_description");
                    } catch (JSONException e) {
                        Log.d("Login JSON Exception", e.getLocalizedMessage());
                    }
                    jsonReturner.onFailure(errorString);
                }
                response.body().close();
            }
        });
    }

    /**
     * This method pings the verify account route on the api endpoint and runs successRunnable
     * when the verification response is successful
     *
     * @param accessToken The access token to to verify
     * @param successRunnable The method to return to after successfully verifying
     */
    protected void verifyAccount(String accessToken, final Runnable successRunnable) {
        // Sends the token as "OAuth <token>". Any non-success response is dropped without calling
        // successRunnable.
        Request request = new Request.Builder()
              .url(AppConstants.API_BASE_URL + "account/verify")
              .addHeader("Authorization", "OAuth " + accessToken)
              .addHeader("User-Agent", AppConstants.USER_AGENT)
              .build();

        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("VERIFY ERROR", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    successRunnable.run();
                }
                response.body().close();
            }
        });
    }

    /**
     * Handles all the API response cases. Retries authentication after returning any 401 errors, and
     * returns to the calling point (should be inside a JSONReturner)
     *
     * @param response The received response
     * @param jsonReturner The Interface to return to in the event of a successful response
     * @param context The context of the current view
     * @param origRunnable the original runnable specified in the original method. This should recreate
     *                    the method that received the response to handle it after refreshing the access token
     */
    protected void handleResponse(Response response, JSONReturner jsonReturner, Context context, Runnable origRunnable) {
        // On a 401 origRunnable runs again after re-authentication, and a failed re-authentication
        // goes to jsonReturner.onFailure. An IOException while reading the body goes to
        // jsonReturner.onFailure too.
        try {
            if (response.isSuccessful()) {

                // string() reads the whole body into memory and can be read only once.
                jsonReturner.onSuccess(response.body().string());
            } else {

                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Log.d("UNAUTHORIZED", response.toString());
                    authenticateUser(origRunnable, context, jsonReturner);
                } else
                    jsonReturner.onFailure(response.body().string());
            }
            response.body().close();
        } catch (IOException ex) {
            ex.printStackTrace();
            jsonReturner.onFailure(ex.getLocalizedMessage());
        }
    }

}
