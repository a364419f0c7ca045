// Stand-in for the Twitter Kit class of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * Holds the Twitter account signed in on this device (none by default), from which the stand-in
 * TwitterLoginButton makes a session, and the session manager.
 */
public class Twitter {

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private static User deviceAccount;

    /** Sets the account signed in on this device; null signs it out. */
    public static void setDeviceAccount(User account) {
        deviceAccount = account;
    }

    public static User getDeviceAccount() {
        return deviceAccount;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static void logOut() {
        sessionManager.clearActiveSession();
    }
}
