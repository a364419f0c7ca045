// Stand-in for the Twitter Kit class of this name, written for this project; not the vendor's code.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * A click logs in with the account signed in on this device (Twitter.setDeviceAccount): the
 * session becomes the active one and goes to the callback, posted on the main looper. With no
 * account the callback gets a failure, as for a cancelled login. No login activity is started.
 */
public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        logIn();
                    }
                });
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** Login results reach the callback directly, so there is nothing to take from here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        User account = Twitter.getDeviceAccount();
        if (account == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(account.id, account.screenName);
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
