// Stand-in for the Twitter Kit class of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.Twitter;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    public static TwitterCore getInstance() {
        return instance;
    }

    /** A client for the active session (Twitter.getSessionManager()). */
    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(Twitter.getSessionManager().getActiveSession());
    }
}
