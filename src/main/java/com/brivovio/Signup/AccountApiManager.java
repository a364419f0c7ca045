/*
 * Sends the sign-up account calls to the server with OkHttp: a username availability check,
 * account creation, profile update, and the username-reminder and password-reset mail requests.
 * Each call builds its own client, queues the request asynchronously and answers through a
 * callback object, either a CreateAccountManager or a JSONReturner. Creation and update share one
 * body builder. It switches to a multipart form whenever a cached profile or banner image file
 * exists in app storage, and those files are deleted after a successful reply so later calls go
 * back to plain JSON. Update and the two mail requests pass handleResponse a Runnable that repeats
 * the same call with the access token read again from shared preferences.
 */
package com.brivovio.Signup;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Utilities.IOUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApiManager extends APIManager {

    /**
     * Media type for both image parts; each file's bytes are sent unchanged under this type.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    /**
     * Answers on an OkHttp background thread, so an implementation that touches views must switch
     * threads itself, as CreateAccountActivity does with runOnUiThread.
     */
    public void checkIfUsernameExists(JSONObject usernameObj, final Context context, final CreateAccountManager createAccountManager){

        OkHttpClient checkUsernameClient = new OkHttpClient();

        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), usernameObj.toString());

        Request usernameRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "account/available")
                .post(reqBody)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        checkUsernameClient.newCall(usernameRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only logs, and neither manager method runs, so the caller
                // keeps whatever availability it last recorded.
                Log.d("Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {

                // Any 2xx status counts as available, and every other status, server errors
                // included, is reported as an existing username.
                if(response.isSuccessful()){
                    createAccountManager.usernameDoesNotExist();
                }else{
                    createAccountManager.usernameExists();
                }

                // The body is never read, so it is closed here to release the connection.
                response.body().close();
            }
        });
    }

    /**
     * Sends the user fields with PUT to users/{userId}, authorised with the given OAuth token, and
     * the reply reaches jsonReturner through handleResponse.
     */
    public void updateUser(final String accessToken,
                           final int userId,
                           final JSONObject userObject,
                           final Context context,
                           final JSONReturner jsonReturner){

        try {
            // The body type depends on which image files exist: plain JSON when neither does, a
            // multipart form otherwise. A JSONException or IOException here is only printed and no
            // request is sent, so jsonReturner gets no callback.
            RequestBody requestBody = createOrUpdateRequestBody(userObject, context);

            Request updateUserRequest = new Request.Builder()
                    .url(AppConstants.API_BASE_URL + "users/" + userId)
                    .put(requestBody)
                    .addHeader("User-Agent", AppConstants.USER_AGENT)
                    .addHeader("Authorization", "OAuth " + accessToken)
                    .build();

            OkHttpClient updateUserClient = new OkHttpClient();

            updateUserClient.newCall(updateUserRequest).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    jsonReturner.onFailure(e.getLocalizedMessage());
                }

                @Override
                public void onResponse(final Response response) throws IOException {

                    // The Runnable repeats the update with the same user data, but with the token
                    // stored in shared preferences at that moment rather than the one captured at
                    // call time.
                    handleResponse(response, jsonReturner, context, new Runnable() {
                        @Override
                        public void run() {
                            String accessToken = SharedPreferencesManager.getAccessToken(context);
                            updateUser(accessToken, userId, userObject, context, jsonReturner);
                        }
                    });

                    // Deleting the cached images after a 2xx reply makes the next create or update
                    // call build a JSON body instead of uploading them again.
                    if(response.isSuccessful()){
                        clearLocalProfileImages(context);
                    }
                }
            });

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates the account with an unauthenticated POST to users, using the same body builder as
     * updateUser.
     */
    public void signUpUser(final JSONObject signUpPostObj,
                           final Context context,
                           final JSONReturner jsonReturner){
        try {

            RequestBody requestBody = createOrUpdateRequestBody(signUpPostObj, context);

            Request signUpRequest = new Request.Builder()
                    .url(AppConstants.API_BASE_URL + "users")
                    .post(requestBody)
                    .addHeader("User-Agent", AppConstants.USER_AGENT)
                    .build();

            OkHttpClient signUpUserClient = new OkHttpClient();

            signUpUserClient.newCall(signUpRequest).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    jsonReturner.onFailure(e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.d("RESPONSE", response.toString());
                    // Unlike the other calls, this one reads the reply itself instead of using
                    // handleResponse: the raw body text goes to onSuccess on 2xx and to onFailure
                    // otherwise, so the failure message is whatever the server returned.
                    if(response.isSuccessful()){
                        clearLocalProfileImages(context);
                        jsonReturner.onSuccess(response.body().string());
                    }else{
                        jsonReturner.onFailure(response.body().string());
                    }
                }
            });

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Asks the server to mail a username reminder to the given address, using PUT with an empty
     * body, and retries the same way updateUser does.
     */
    public void sendUsernameReminder(final String accessToken, final String email, final Context context, final JSONReturner jsonReturner){

        try{
            final String finalEmail = email;

            String encodedEmail = URLEncoder.encode(email, "utf-8");

            String url = AppConstants.API_BASE_URL + "users/send_username_reminder?email="+encodedEmail;

            // OkHttp rejects a PUT without a request body, so an empty JSON-typed body is sent.
            RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), "");

            Request sendUsernameReminder = new Request.Builder()
                    .url(url)
                    .put(reqBody)
                    .addHeader("Authorization", "OAuth " + accessToken)
                    .addHeader("User-Agent", AppConstants.USER_AGENT)
                    .build();

            OkHttpClient sendReminderClient = new OkHttpClient();

            sendReminderClient.newCall(sendUsernameReminder).enqueue(new Callback() {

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
                            // finalEmail holds the unencoded address, so the retry encodes it from
                            // scratch instead of encoding an already encoded string.
                            sendUsernameReminder(accessToken, finalEmail, context, jsonReturner);
                        }
                    });
                }
            });

        } catch (UnsupportedEncodingException ex) {
           ex.printStackTrace();
        }
    }

    /**
     * Works like sendUsernameReminder, and only the endpoint path differs.
     */
    public void sendPasswordChangeRequest(final String accessToken, final String email, final Context context, final JSONReturner jsonReturner){

        try{
            final String finalEmail = email;

            String encodedEmail = URLEncoder.encode(email, "utf-8");

            String url = AppConstants.API_BASE_URL + "users/send_reset_password?email="+encodedEmail;

            RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), "");

            Request passwordResetRequest = new Request.Builder()
                    .url(url)
                    .put(reqBody)
                    .addHeader("Authorization", "OAuth " + accessToken)
                    .addHeader("User-Agent", AppConstants.USER_AGENT)
                    .build();

            OkHttpClient passwordResetClient = new OkHttpClient();

            passwordResetClient.newCall(passwordResetRequest).enqueue(new Callback() {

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
                            sendPasswordChangeRequest(accessToken, finalEmail, context, jsonReturner);
                        }
                    });
                }
            });

        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both files are found in the app's private files directory through getFileStreamPath, the
     * same lookup createOrUpdateRequestBody uses, so the two stay in step. The result of each
     * delete is ignored.
     */
    public void clearLocalProfileImages(Context context){
        File profileImgFile  = context.getFileStreamPath(AppConstants.PROFILE_IMAGE_FILE_PATH);
        File bannerImgFile   = context.getFileStreamPath(AppConstants.BANNER_IMAGE_FILE_PATH);

        if(profileImgFile.exists()) {
            profileImgFile.delete();
        }

        if(bannerImgFile.exists()) {
            bannerImgFile.delete();
        }
    }

    /**
     * Returns userObject serialised unchanged as JSON when neither image file exists. Otherwise it
     * builds a multipart form whose fields are named user[...] and come only from the keys checked
     * below, so any other key in userObject is left out in that mode.
     */
    private RequestBody createOrUpdateRequestBody(final JSONObject userObject, final Context context) throws JSONException, IOException {

        RequestBody requestBody;
        File profileImgFile  = context.getFileStreamPath(AppConstants.PROFILE_IMAGE_FILE_PATH);
        File bannerImgFile   = context.getFileStreamPath(AppConstants.BANNER_IMAGE_FILE_PATH);

        if(!profileImgFile.exists() && !bannerImgFile.exists() ) {

            requestBody = RequestBody.create(MediaType.parse("application/json"), userObject.toString());

        } else {

            MultipartBuilder requestBuilder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);

            if(!userObject.isNull("username")){
                requestBuilder.addFormDataPart("user[username]", userObject.getString("username"));
            }

            if(!userObject.isNull("full_name")){
                requestBuilder.addFormDataPart("user[full_name]", userObject.getString("full_name"));
            }

            if(!userObject.isNull("first_name")){
                requestBuilder.addFormDataPart("user[first_name]", userObject.getString("first_name"));
            }

            if(!userObject.isNull("last_name")){
                requestBuilder.addFormDataPart("user[last_name]", userObject.getString("last_name"));
            }

            // Each file is read wholly into memory and sent with the constant path as its
            // filename.
            if(profileImgFile.exists()){
                requestBuilder.addFormDataPart("user[profile_image]", AppConstants.PROFILE_IMAGE_FILE_PATH, RequestBody.create(MEDIA_TYPE_JPG, IOUtil.readFile(profileImgFile)));
            }

            if(bannerImgFile.exists()){
                requestBuilder.addFormDataPart("user[banner_image]", AppConstants.BANNER_IMAGE_FILE_PATH, RequestBody.create(MEDIA_TYPE_JPG, IOUtil.readFile(bannerImgFile)));
            }

            if(!userObject.isNull("locale")){
                requestBuilder.addFormDataPart("user[locale]", userObject.getString("locale"));
            }

            // The single password value is sent as both user[password] and
            // user[password_confirmation], so the two always match.
            if(!userObject.isNull("password")){
                requestBuilder
                        .addFormDataPart("user[password]", userObject.getString("password"))
                        .addFormDataPart("user[password_confirmation]", userObject.getString("password"));
            }

            if(!userObject.isNull("email")){
                requestBuilder.addFormDataPart("user[email]", userObject.getString("email"));
            }

            requestBody = requestBuilder.build();
        }

        return requestBody;
    }
}
