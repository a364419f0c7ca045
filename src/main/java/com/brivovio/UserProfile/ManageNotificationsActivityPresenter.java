package com.brivovio.UserProfile;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.Settings;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.AccountApiManager;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

/**
 * Handles the updating of notification settings
 */
public class ManageNotificationsActivityPresenter extends ODTPresenter {

    private AccountApiManager mAccountApiManager = new AccountApiManager();

    public ManageNotificationsActivityPresenter(Context context) { super(context); }

    /**
     * Gets the users cached, updates it with the new settings and updates the API
     * @param settingsString
     * @param context
     */
    public void updateNotificationSettings(final String settingsString, final Context context) {
        //Get the cached version of the user and update their settings
        int mainUserId = SharedPreferencesManager.getMainUserId(context);
        // The cached user is saved with the new settings before the request is sent. The new
        // settings show locally at once, and onFailure only logs, so the cached copy is never
        // rolled back.
        final User user = AppDAO.getInstance().getMainUser(mainUserId, context);
        user.setSettings(new Settings(settingsString));
        AppDAO.getInstance().setUser(user, context);
        //Call the API to update the notification settings
        JSONObject userObj = new JSONSerializer().userToJSON(user);
        // If serialisation gives null, the change stays local and no request is sent.
        if(userObj != null)
            mAccountApiManager.updateUser(getmAccessToken(), user.getId(), userObj, context,
                    new JSONReturner() {
                        @Override
                        public void onSuccess(String responseString) {
                            // On success the server's copy of the user replaces the locally edited
                            // one. A response that cannot be parsed leaves the local edit in
                            // place.
                            User user = mJSONTransformer.userFromJSONString(responseString);
                            if(user != null)
                                AppDAO.getInstance().setUser(user, context);
                        }

                        @Override
                        public void onFailure(String responseString) {
                            Log.d("Network Error", responseString);
                        }
                    });
    }
}
