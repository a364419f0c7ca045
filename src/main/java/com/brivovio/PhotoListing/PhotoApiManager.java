/*
 * Fetches one photo by id from the API without blocking. The request goes to API_BASE_URL plus
 * "photos/" plus the id, for example "photos/42", with an OAuth authorization header and the app
 * user agent. Network failures are passed to the JSONReturner. Responses go to the inherited
 * handleResponse together with a Runnable that repeats the same request.
 */
package com.brivovio.PhotoListing;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.APIManager;
import com.brivovio.APIManager.JSONReturner;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import java.io.IOException;

public class PhotoApiManager extends APIManager {

    public void getPhoto(String accessToken, final int photoId, final Context context, final JSONReturner jsonReturner){
        com.squareup.okhttp.Request photoFeedRequest  = new com.squareup.okhttp.Request.Builder()
                .url(AppConstants.API_BASE_URL + "photos/" + photoId)
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();
        // enqueue returns at once; OkHttp calls the callback later on a background thread.
        okHttpClient.newCall(photoFeedRequest).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                // A failure is logged and handed to jsonReturner.
                Log.d("Feed Request Failed", e.getLocalizedMessage());
                jsonReturner.onFailure(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // The retry Runnable reads the access token from shared preferences again, so a
                // repeated request uses whatever token is stored at that moment, not the
                // accessToken argument.
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getPhoto(accessToken, photoId, context, jsonReturner);
                    }
                });
            }
        });
    }
}
