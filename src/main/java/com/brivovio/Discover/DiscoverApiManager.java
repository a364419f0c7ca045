/*
 * Fetches the category list from the API's categories endpoint, sending OAuth and user-agent
 * headers, asynchronously through OkHttp. A response goes to the inherited handleResponse together
 * with the JSONReturner and a Runnable that repeats this same request.
 */
package com.brivovio.Discover;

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

public class DiscoverApiManager extends APIManager {
    public void getAllCategories(String accessToken,
                                 final Context context,
                                 final JSONReturner jsonReturner) {

        OkHttpClient client = new OkHttpClient();
        Request categoriesRequest = new Request.Builder()
                .url(AppConstants.API_BASE_URL + "categories")
                .addHeader("Authorization", "OAuth " + accessToken)
                .addHeader("User-Agent", AppConstants.USER_AGENT)
                .build();

        // enqueue does not block the caller, and OkHttp runs both callbacks on its own worker
        // thread, not the UI thread.
        client.newCall(categoriesRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failure is only logged; the returner gets no call on this path.
                Log.d("Feed Request Failed", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleResponse(response, jsonReturner, context,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The repeat call re-reads the stored access token instead of
                                // reusing the parameter, so it sends whatever token is stored when
                                // handleResponse runs it.
                                String accessToken = SharedPreferencesManager.getAccessToken(context);
                                getAllCategories(accessToken, context, jsonReturner);
                            }
                        });
            }
        });
    }
}
