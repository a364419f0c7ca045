/*
 * Extends the Twitter SDK client so it can create the custom user-lookup service with the
 * session's authentication.
 */
package com.brivovio.Login;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

public class ODTTwitterApiClient extends TwitterApiClient {
    public ODTTwitterApiClient(TwitterSession session) {
        super(session);
    }

    public TwitterUserAccountService getUserAccountService() {
        return getService(TwitterUserAccountService.class);
    }
}
