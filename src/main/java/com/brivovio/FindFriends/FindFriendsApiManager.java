/*
 * Fetches walkthrough suggestions from the server with an asynchronous GET that carries the OAuth
 * token and the app's user agent. The response goes to the inherited handleResponse, together with
 * a Runnable that repeats the whole request.
 */
package com.brivovio.FindFriends;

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

public class FindFriendsApiManager extends APIManager {

    public void getSuggestedPeople(String accessToken, final Context context, final JSONReturner jsonReturner) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "walkthrough")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                // A transport failure is only logged. The JSONReturner gets no callback, so the
                // caller hears nothing.
                Log.d("Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context, new Runnable() {
                    @Override
                    public void run() {
                        // The repeat reads the token from shared preferences when it runs instead
                        // of reusing the one passed in, so a token stored since the first call is
                        // used.
                        final String accessToken = SharedPreferencesManager.getAccessToken(context);
                        getSuggestedPeople(accessToken, context, jsonReturner);
                    }
                });
            }
        });
    }
}
