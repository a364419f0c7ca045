/*
 * Retrofit description of Twitter's user lookup by numeric id; the Callback parameter makes the
 * call asynchronous.
 */
package com.brivovio.Login;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.User;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TwitterUserAccountService {
    @GET("/1.1/users/show.json")
    public void show(@Query("user_id") long userId, Callback<User> cb);
}
