/*
 * Talks to the backend over HTTP for login. Login posts a form-encoded OAuth password grant with
 * the app's client credentials and turns the reply into either an access token or an error
 * message. Account verification sends the token in an Authorization header and passes the raw
 * response body back. Both calls are queued asynchronously, so their callbacks run on OkHttp's
 * worker threads rather than the UI thread.
 */
package com.brivovio.Login;

import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiManager {
    /**
     * One client instance is reused for every call made through this manager.
     */
    OkHttpClient mHttpClient;

    public LoginApiManager() {
        this.mHttpClient = new OkHttpClient();
    }

    /**
     * Returns right after queueing; the result arrives later through loginResponse.
     */
    public void loginWithCredentials(final String username, final String password, final LoginResponse loginResponse) throws IOException {
        RequestBody loginBody = new FormEncodingBuilder()
                .add("grant_type", "password")
                .add("client_id", AppConstants.OAUTH_CLIENTID)
                .add("client_secret", AppConstants.OAUTH_SECRET)
                .add("username", username)
                .add("password", password)
                .build();

        // Declaring a post body makes this a POST to the token endpoint.
        Request loginRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "oauth/access_token")
                .post(loginBody)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        this.mHttpClient.newCall(loginRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network-level failures such as no connection or a timeout report the exception's
                // message.
                loginResponse.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {

                    // string() consumes the body, so it is read once and reused for parsing.
                    String jsonData = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // A 2xx reply without an access_token field still counts as a failure with
                        // a generic message.
                        if (jsonObject.has("access_token")) {
                            loginResponse.onSuccess(jsonObject.getString("access_token"));
                        } else {
                            loginResponse.onFailure("Login Failed");
                        }
                    } catch (JSONException e) {
                        Log.d("Login JSON Exception", e.getLocalizedMessage());
                        loginResponse.onFailure("Login Failed");
                    }

                    // Closed in both branches so the connection's resources are released.
                    response.body().close();
                } else {
                    try {
                        JSONObject failObj = new JSONObject(response.body().string());
                        // isNull is true both when the key is absent and when it holds JSON null,
                        // so either case falls back to the generic message.
                        if (!failObj.isNull("error_description")) {
                            loginResponse.onFailure(failObj.getString("error_description"));
                        } else {
                            loginResponse.onFailure("Login Failed");
                        }
                    } catch (JSONException e) {
                        Log.d("Login JSON Exception", e.getLocalizedMessage());
                        loginResponse.onFailure("Login Failed");
                    }
                    response.body().close();
                }
            }
        });

    }

    /**
     * Checks a token by fetching the account; success and failure both hand over the unparsed body
     * text.
     */
    public void verifyAccount(String accessToken, final JSONReturner jsonHandler) {

        // No body is set, so the builder's default GET is used; the token is sent with an OAuth
        // prefix.
        Request verifyRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "account/verify")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        mHttpClient.newCall(verifyRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                jsonHandler.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    jsonHandler.onSuccess(response.body().string());
                } else {
                    // On a non-2xx status the error body is passed through as-is and becomes the
                    // message shown to the user.
                    jsonHandler.onFailure(response.body().string());
                }
                response.body().close();
            }
        });
    }
}
