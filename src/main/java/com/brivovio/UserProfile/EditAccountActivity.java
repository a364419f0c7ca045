/*
 * Screen for editing the signed-in account's email and password and for linking or unlinking
 * Facebook and Twitter. onCreate fills the fields from the User in the launching Intent and from
 * the stored password. Save runs both validators, and if neither field shows an error it stores
 * the password, calls the presenter's updateUser and shows a progress dialog. The presenter
 * reports back through resultsReturnedFromApi, which closes the screen when it gets a User. The
 * two social managers call the delegate methods at the end, which rebuild the matching login or
 * logout row from the current session.
 */
package com.brivovio.UserProfile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.Signup.CreateEditProfile.CreateEditProfilePresenter;
import com.brivovio.Signup.SocialSignUpStatusManager;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.SocialManagers.TwitterManager;
import com.brivovio.Tasks.TaskSelection.ApiResultsManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class EditAccountActivity extends NavBackActivity implements ApiResultsManager, SocialSignUpStatusManager {

    public static final String INTENT_USER = "user";

    private ProgressDialog mProgressDialog;

    private CreateEditProfilePresenter mPresenter;
    private EditText mEmailEditText, mPasswordEditText;
    private RelativeLayout facebookContainer, twitterContainer;
    private LoginButton facebookLoginButton;
    private TextView facebookTextView, twitterTextView;
    private FacebookManager mFacebookManager;
    private User mUser;
    private Boolean mPasswordIsHidden = true;
    private TwitterLoginButton twitterLoginButton;
    private TwitterManager mTwitterManger = new TwitterManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView inflates the layout that contains the Facebook LoginButton,
        // which needs the SDK initialised.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_save);
        setSupportActionBar(toolbar);
        setBackArrow("Edit Account", toolbar);
        // Both managers report back through this activity's SocialSignUpStatusManager methods,
        // which refresh the social rows.
        mFacebookManager = new FacebookManager(this);
        mFacebookManager.setmSocialSignUpStatusManager(this);
        mTwitterManger.setmSocialSignUpStatusManager(this);
        mPresenter = new CreateEditProfilePresenter(this);
        Intent intent = getIntent();
        EditText usernameEditText = (EditText)findViewById(R.id.editAccountUsernameTextView);
        mEmailEditText = (EditText)findViewById(R.id.editAccountEmailTextView);
        mPasswordEditText = (EditText)findViewById(R.id.editAccountPasswordTextView);
        facebookTextView = (TextView)findViewById(R.id.editAccountCountWithFacebookTextView);
        facebookContainer = (RelativeLayout)findViewById(R.id.facebookContainer);
        twitterTextView = (TextView)findViewById(R.id.editAccountCountWithTwitterTextView);
        twitterContainer = (RelativeLayout)findViewById(R.id.twitterContainer);
        facebookLoginButton = (LoginButton)findViewById(R.id.editAccountFacebookLoginButton);
        // The save handler writes to mUser, so it depends on this extra having been supplied.
        if (intent.hasExtra(INTENT_USER)) {
            mUser = intent.getParcelableExtra(INTENT_USER);
            usernameEditText.setText(mUser.getUsername());
            mEmailEditText.setText(mUser.getEmail());
            // The password comes from SharedPreferences, not from the User.
            mPasswordEditText.setText(SharedPreferencesManager.getPassword(this));
        }
        Button saveButton = (Button)findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both validators only set errors on the fields; the check on the field errors
                // further down decides whether the save goes ahead.
                runEmailValidation();
                SharedPreferencesManager.getPassword(EditAccountActivity.this);
                String newPassword = mPasswordEditText.getText().toString();
                runPasswordValidation(newPassword);
                // mUser takes the typed email before the error check, so it changes even when the
                // save does not go ahead.
                mUser.setEmail(mEmailEditText.getText().toString());
                if (mPasswordEditText.getError() == null && mEmailEditText.getError() == null) {
                    // The stored password is replaced as soon as the request is sent, before any
                    // server result arrives.
                    SharedPreferencesManager.setPassword(newPassword, EditAccountActivity.this);
                    mPresenter.updateUser(mUser, newPassword, EditAccountActivity.this);
                    mProgressDialog = ProgressDialog.show(EditAccountActivity.this, "", "Updating Account...", true);
                }
            }
        });
        setUpPasswordShowHide();
        setPasswordTextListener();
        checkAndSetFacebook();
        checkAndSetTwitter();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // twitterLoginButton is looked up only while no Twitter session exists, so it can still be
        // null here.
        if (twitterLoginButton != null) {
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }
        mFacebookManager.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void checkAndSetFacebook() {
        // Permissions and the callback are set again on every call, which happens at creation and
        // after each Facebook delegate callback.
        facebookLoginButton.setReadPermissions("public_profile", "email");
        facebookLoginButton.registerCallback(mFacebookManager.callbackManager, mFacebookManager.mFacebookCallback);
        // The row's label and click action follow the current session: logout while a session is
        // active, connect otherwise.
        if (mFacebookManager.isSessionActive()) {
            facebookTextView.setText("LOGOUT OF FACEBOOK");
            facebookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutFacebook();
                }
            });
        } else {
            facebookTextView.setText(getResources().getString(R.string.connect_with_facebook));
            facebookContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginFacebook();
                }
            });
        }
    }

    private void checkAndSetTwitter() {
        if (mTwitterManger.hasCurrentSession()) {
            twitterTextView.setText("LOGOUT OF TWITTER");
            twitterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   logoutTwitter();
                }
            });
        } else {
            // The hidden Twitter button is looked up only here, because loginTwitter is reachable
            // only from this branch.
            twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitterLoginButton);
            twitterTextView.setText(getResources().getString(R.string.connect_with_twitter));
            twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    mTwitterManger.createUserFromTwitterSession(result, EditAccountActivity.this);
                }

                @Override
                public void failure(TwitterException exception) {
                    Log.d("TwitterKit", "Login with Twitter failure", exception);
                }
            });
            twitterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginTwitter();
                }
            });
        }
    }

    private void logoutTwitter() {
        // Rerunning the check after invalidating flips the row to connect and looks up the login
        // button for the next tap.
        TwitterManager.invaildateSession();
        checkAndSetTwitter();
    }

    private void loginTwitter() {
        twitterLoginButton.performClick();
    }

    /**
     * Unlike the Twitter path, this sets the connect label and listener directly instead of
     * rerunning checkAndSetFacebook.
     */
    private void logoutFacebook() {
        FacebookManager.invalidateSession();
        facebookTextView.setText(getResources().getString(R.string.connect_with_facebook));
        facebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });
    }

    /**
     * The row switches to logout as soon as the login flow starts; the label is refreshed only
     * when a Facebook delegate callback runs checkAndSetFacebook.
     */
    private void loginFacebook() {
        facebookLoginButton.performClick();
        facebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutFacebook();
            }
        });
    }

    /**
     * An empty field fails both checks, so the later message, "A valid email must be used", is the
     * one left on the field.
     */
    private void runEmailValidation() {
        if (TextUtils.isEmpty(mEmailEditText.getText().toString())) {
            mEmailEditText.setError("An email must be provided");
        }
        if (!mEmailEditText.getText().toString().contains("@")) {
            mEmailEditText.setError("A valid email must be used");
        }
    }

    /**
     * A length check only: "abc1234" (7 characters) fails, "abc12345" passes.
     */
    private void runPasswordValidation(String newPassword) {
        if (newPassword.length() < 8) {
            mPasswordEditText.setError("Password must be at least 8 characters");
        }
    }

    private void setPasswordTextListener() {
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the password error once the text reaches 8 characters, so a later save
                // can go ahead; the email error has no such listener.
                if (mPasswordEditText.getError() != null && mPasswordEditText.getText().length() >= 8) {
                    mPasswordEditText.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setUpPasswordShowHide() {
        ImageView hideImageView = (ImageView)findViewById(R.id.editAccountShowPasswordImageView);
        hideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles between visible-password and hidden-password input types, and
                // mPasswordIsHidden tracks which one is active.
                if (mPasswordIsHidden) {
                    mPasswordIsHidden = false;
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordIsHidden = true;
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    @Override
    public void resultsReturnedFromApi(final Object results) {
        // Posted to the UI thread, so the save click has put up the dialog before this runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                   mProgressDialog.dismiss();
                }
                // A failed update returns no User and leaves the screen open.
                if (results instanceof User) {
                    finish();
                }
            }
        });
    }

    //------------------------------------------------------------------//
    //                        FACEBOOK DELEGATE
    //------------------------------------------------------------------//
    @Override
    public void didReturnFromFacebookAuthentication(User user) {
       // The returned user is not used; the row is rebuilt from the new session state.
       checkAndSetFacebook();
    }

    @Override
    public void didReturnFromFacebookPostRequest() {
        // Rebuilds the Facebook row after a post request so its label and action match the
        // session.
        checkAndSetFacebook();
    }

    //------------------------------------------------------------------//
    //                        TWITTER DELEGATE
    //------------------------------------------------------------------//
    @Override
    public void didReturnFromTwitterAuthentication(User user) {
        // The returned user is not used; the Twitter row is rebuilt from the new session state.
        checkAndSetTwitter();
    }
}
