// Stand-in for the Facebook SDK 4 class of this name, written for this project; not the vendor's code.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Logs in with the account signed in on this device, set by setDeviceAccount as the Graph "me"
 * object (id, first_name, last_name, email, location{name}, cover{source}, picture{data{url}}).
 * No account: a login reports cancel. The result goes, posted on the main looper, to the callback
 * registered last (LoginButton.registerCallback); no login activity is started.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static JSONObject deviceAccount;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Sets the account signed in on this device; null signs it out. */
    public static void setDeviceAccount(JSONObject account) {
        deviceAccount = account;
    }

    public static JSONObject getDeviceAccount() {
        return deviceAccount;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    void logIn(Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final JSONObject account = deviceAccount;
        final Set<String> granted = new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (account == null) {
                    target.onCancel();
                    return;
                }
                String userId = account.optString("id");
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && current.getUserId().equals(userId)) {
                    granted.addAll(current.getPermissions());
                }
                AccessToken token = new AccessToken("token-" + userId, userId, granted);
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token));
            }
        });
    }
}
