// Stand-in for the Facebook SDK 4 class of this name, written for this project; not the vendor's code.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/** A click logs in through the stand-in LoginManager with the permissions set here. */
public class LoginButton extends Button {

    private List<String> readPermissions = Arrays.asList();
    private List<String> publishPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always starts a login, even when a token is current, whereas the SDK
                // button then offers logout; a null activity is passed to LoginManager.
                if (publishPermissions != null) {
                    LoginManager.getInstance().logInWithPublishPermissions(null, publishPermissions);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(null, readPermissions);
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
        publishPermissions = null;
    }

    public void setPublishPermissions(String... permissions) {
        publishPermissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
