/*
 * Offers three ways to start sign-up: Facebook, Twitter, or skipping to an empty profile form.
 * Each social login hands its result to a lazily built manager that reports back through
 * SocialSignUpStatusManager with a User. Both callbacks converge on showCreateAccountActivity,
 * which saves any social image URLs and opens CreateAccountActivity with that user. Activity
 * results are forwarded to both SDKs, so whichever login is in progress can finish.
 */
package com.brivovio.Signup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.CreateEditProfile.CreateEditProfileActivity;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.SocialManagers.TwitterManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class SignUpMethodActivity extends NavBackActivity
        implements
        SocialSignUpStatusManager {

    private FacebookManager mFacebookManager;
    private TwitterManager mTwitterManager;

    private LoginButton facebookLoginButton;
    private TwitterLoginButton twitterLoginButton;

    /**
     * Built on first use and registered with this activity as its listener, so Facebook results
     * reach the callbacks below.
     */
    public FacebookManager getmFacebookManager() {
        if (mFacebookManager == null) {
            mFacebookManager = new FacebookManager(this);
            mFacebookManager.setmSocialSignUpStatusManager(this);
        }
        return mFacebookManager;
    }

    /**
     * Same lazy pattern for Twitter, again with this activity as the listener.
     */
    public TwitterManager getmTwitterManager() {
        if (mTwitterManager == null) {
            mTwitterManager = new TwitterManager();
            mTwitterManager.setmSocialSignUpStatusManager(this);
        }
        return mTwitterManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout containing the Facebook login button is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_sign_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setBackArrow("Sign Up", toolbar);
        registerAnalyticsView("A-SignUp Method Selection");

        // These bind the buttons that onActivityResult uses later, so they must run in onCreate.
        setUpFacebookLoginButton();
        setUpSkipButton();
        setUpTwitterLoginButton();
    }


    //========================================
    // Setup Views
    //========================================

    private void setUpTwitterLoginButton() {
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Build a user from the returned TwitterSession
                getmTwitterManager().createUserFromTwitterSession(result, SignUpMethodActivity.this);
            }

            @Override
            public void failure(TwitterException exception) {
                // A failed Twitter login is only logged, and the screen stays as it is.
                Log.d("TwitterKit", "Login with Twitter failure", exception);
            }
        });

        RelativeLayout twitterInfoContainer = (RelativeLayout) findViewById(R.id.twitterInfoContainer);
        twitterInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole info row acts as the button by forwarding the click.
                twitterLoginButton.performClick();
            }
        });
    }

    private void setUpSkipButton() {
        Button skipThisButton = (Button) findViewById(R.id.skipThisButton);
        skipThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile form with no user extra, so it starts in create mode.
                Intent intent = new Intent(SignUpMethodActivity.this, CreateEditProfileActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setUpFacebookLoginButton() {
        facebookLoginButton = (LoginButton) findViewById(R.id.facebookLoginButton);
        // Requests only the public profile and email.
        facebookLoginButton.setReadPermissions("public_profile", "email");
        // The callback manager and the callback both come from the same lazily built
        // FacebookManager.
        facebookLoginButton.registerCallback(getmFacebookManager().callbackManager, getmFacebookManager().mFacebookCallback);

        RelativeLayout facebookInfoContainer = (RelativeLayout) findViewById(R.id.facebookInfoContainer);
        facebookInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginButton.performClick();
            }
        });
    }

    //========================================
    // ActivityResult
    //========================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the twitter login button.
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        // Each result goes both to the Twitter button and to Facebook's callback manager, covering
        // whichever login was started.
        getmFacebookManager().callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //========================================
    // SocialSignUpStatusManager
    //========================================


    @Override
    public void didReturnFromFacebookAuthentication(User user) {
        // Both social routes end in the same hand-off.
        showCreateAccountActivity(user);
    }

    @Override
    public void didReturnFromTwitterAuthentication(User user) {
        showCreateAccountActivity(user);
    }

    @Override
    public void didReturnFromFacebookPostRequest() {}


    //========================================
    // Helpers
    //========================================

    public void showCreateAccountActivity(User user) {

        // Image URLs are saved only when present; CreateEditProfileActivity reads them as
        // fallbacks when a user lacks images.
        if (user.getProfileImageUrl() != null) {
            SharedPreferencesManager.setSocialProfilePhotoUrl(user.getProfileImageUrl(), this);
        }

        if (user.getBannerImageUrl() != null) {
            SharedPreferencesManager.setSocialBannerPhotoUrl(user.getBannerImageUrl(), this);
        }

        Intent intent = new Intent(this, CreateAccountActivity.class);
        // Same extra key that CreateEditProfileActivity uses for a user built from its form.
        intent.putExtra("signUpUser", user);
        startActivity(intent);
    }
}
