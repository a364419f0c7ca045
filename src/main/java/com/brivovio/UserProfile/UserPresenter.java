/*
 * Follows or unfollows another user on behalf of the signed-in user. Each call first changes the
 * cached main user's following count by one and saves it, then sends the request through
 * UserApiManager with the presenter's access token. The responses are only logged, and failures
 * are ignored, so the cached count stays changed whatever the server replies.
 */
package com.brivovio.UserProfile;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

public class UserPresenter extends ODTPresenter {

    private UserApiManager mApiManager = new UserApiManager();

    public UserPresenter(Context context) {
        super(context);
    }

    public void unFollowUser(User user, Context context) {
        // The cached count drops by one before the request is sent.
        updateUserFollowCount(-1, context);
        mApiManager.unFollowUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                Log.d("UN FOLLOW RESPONSE", responseString);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    public void followUser(User user, Context context) {
        // The cached count rises by one before the request is sent.
        updateUserFollowCount(1, context);
        mApiManager.followUser(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                Log.d("FOLLOWED USER", responseString);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    /**
     * Adds or subtracts one from the main users follow count
     * @param addOrSub
     * @param context
     */
    private void updateUserFollowCount(int addOrSub, Context context) {
        // The main user is read from the local database by the id kept in shared preferences.
        int mainUserId = SharedPreferencesManager.getMainUserId(context);
        User mainUser= AppDAO.getInstance().getMainUser(mainUserId, context);
        // For example, a following count of 10 with addOrSub -1 is saved back as 9.
        mainUser.setFollowingCount(mainUser.getFollowingCount() + addOrSub);
        AppDAO.getInstance().setUser(mainUser, context);
    }

}
