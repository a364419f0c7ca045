/*
 * Runs the sign-up screen. It validates an email, password and username form and keeps a username
 * availability flag, which server checks update as the user types. On a valid tap it hands the
 * user to CreateAccountPresenter and shows a progress dialog. Two toggles choose whether to
 * announce the sign-up on Facebook and Twitter; turning one on without a session starts that
 * network's login through a permission request or a hidden login button, and the posts go out
 * right after sign-up starts. The CreateAccountManager and LoginHandler callbacks post their work
 * to the UI thread before touching views or the flag.
 */
package com.brivovio.Signup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.FindFriends.FindFriendsActivity;
import com.brivovio.Login.LoginHandler;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.Signup.ToggleRadioButton.ToggleRadioButton;
import com.brivovio.Signup.ToggleRadioButton.ToggleRadioListener;
import com.brivovio.SocialManagers.FacebookManager;
import com.brivovio.SocialManagers.TwitterManager;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class CreateAccountActivity extends NavBackActivity implements CreateAccountManager,
                                                                         LoginHandler,
                                                                         ToggleRadioListener,
                                                                         SocialSignUpStatusManager {

    /**
     * Extras key under which the launching Intent passes a User parcelable, which onCreate reads
     * into mUser.
     */
    public static final String    INTENT_USER                   = "signUpUser";
    /**
     * Identifiers stored on the two toggles so the shared toggleOn and toggleOff callbacks can
     * tell which button fired.
     */
    private static final String   FACEBOOK_RADIO_BUTTON_ID      = "facebookRadioButtonId";
    private static final String   TWITTER_RADIO_BUTTON_ID       = "twitterRadioButtonId";

    private EditText               mPasswordTextView;

    private EditText               mEmailTextView;

    private EditText               mUsernameTextView;

    private FacebookManager        mFacebookManager;

    private TwitterManager         mTwitterManager;

    private User                   mUser;

    private ToggleRadioButton      mFacebookRadioButton;

    private ToggleRadioButton      mTwitterRadioButton;

    private CreateAccountPresenter mPresenter;

    private ProgressDialog         mProgressDialog;

    private LoginButton            facebookLoginButton;

    private TwitterLoginButton     twitterLoginButton;

    /**
     * Written only by the username check callbacks on the UI thread and read by the create
     * button's click handler. It starts false, so sign-up stays blocked until a check reports the
     * name free.
     */
    private Boolean                usernameIsAvailable = false;

    /**
     * Created on first use and registered with this activity as its sign-up status listener, so
     * every caller shares one instance and its callbackManager.
     */
    public FacebookManager getmFacebookManager() {
        if (mFacebookManager == null) {
            mFacebookManager = new FacebookManager(this);
            mFacebookManager.setmSocialSignUpStatusManager(this);
        }
        return mFacebookManager;
    }

    /**
     * Uses the same lazy creation and listener registration as getmFacebookManager.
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
        setContentView(R.layout.activity_creat_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_create_account);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("Create Account", toolbar);
        registerAnalyticsView("A-Create Account");
        // The presenter is created before setUpForm because the username watcher calls it on the
        // first edit.
        mPresenter = new CreateAccountPresenter(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUser = extras.getParcelable(INTENT_USER);
        }
        // Order matters here: the toggles and hidden buttons must exist before
        // checkAndSetSocialRadioToggles reads them, and toggleOn uses twitterLoginButton when a
        // toggle turns on.
        setUpForm();
        setUpCreateAccountButton();
        setUpSocialToggles();
        setUpTwitterButton();
        setUpFacebookButton();
        checkAndSetSocialRadioToggles();
    }

    private void setUpTwitterButton() {
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.hiddenTwitterButton);
        // TwitterManager turns a successful login into a user and reports back to this activity,
        // while a failure only logs.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                getmTwitterManager().createUserFromTwitterSession(result,
                                                                  CreateAccountActivity.this);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d("TwitterKit",
                      "Login with Twitter failure",
                      exception);
            }
        });
    }

    private void setUpFacebookButton() {
        facebookLoginButton = (LoginButton) findViewById(R.id.hiddenFacebookButton);
        // Only read permissions are requested at login; publish permission is requested
        // separately, when a session exists or when the toggle turns on.
        facebookLoginButton.setReadPermissions("public_profile",
                                               "email");
        facebookLoginButton.registerCallback(getmFacebookManager().callbackManager,
                                             getmFacebookManager().mFacebookCallback);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
        // Every activity result goes to both the Twitter button and the Facebook callback manager,
        // so whichever SDK started the login receives its result.
        twitterLoginButton.onActivityResult(requestCode,
                                            resultCode,
                                            data);
        getmFacebookManager().callbackManager.onActivityResult(requestCode,
                                                               resultCode,
                                                               data);
    }

    private void setUpSocialToggles() {
        mTwitterRadioButton = (ToggleRadioButton) findViewById(R.id.createAccountTwitterPostToggle);
        mTwitterRadioButton.identifier = TWITTER_RADIO_BUTTON_ID;
        mTwitterRadioButton.setToggleRadioListener(this);
        mFacebookRadioButton = (ToggleRadioButton) findViewById(R.id.createAccountFacebookPostToggle);
        mFacebookRadioButton.identifier = FACEBOOK_RADIO_BUTTON_ID;
        mFacebookRadioButton.setToggleRadioListener(this);
    }

    private void setUpForm() {
        mEmailTextView = (EditText) findViewById(R.id.createAccountEmailTextView);
        mPasswordTextView = (EditText) findViewById(R.id.createAccountPasswordTextView);
        mUsernameTextView = (EditText) findViewById(R.id.createAccountUsernameTextView);
        mUsernameTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start,
                                          int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {

                // The untrimmed text is sent to the presenter, while only its trimmed length
                // decides whether to check at all.
                String currentUsernameText = mUsernameTextView.getText().toString();
                // A check is sent on every change once the trimmed text has 3 characters or more.
                // Whichever reply arrives last sets the flag, and shorter text leaves the flag as
                // the last check left it.
                if (currentUsernameText.trim().length() >= 3) {
                    mPresenter.checkIfUsernameExists(currentUsernameText, CreateAccountActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
        // Each link points at a custom scheme that wraps the page address, and the
        // LinkMovementMethod set below makes the links tappable.
        privacyPolicyTextView.setText(Html.fromHtml("By tapping Create you are indicating \n that you have read and agree to the \n <a href=\"com.brivovio.web://url?http://photoapp.example/privacy\">Privacy Policy</a> and the <a href=\"com.brivovio.web://url?http://photoapp.example/terms\">Terms of Service</a>."));
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setUpCreateAccountButton() {
        Button createAccountButton = (Button) findViewById(R.id.createAccountButton);
        Button creatAccountToolbar = (Button) findViewById(R.id.toolbarCreateAccount);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every check runs instead of stopping at the first failure, so all invalid fields
                // show errors at once. A later check on the same field overwrites that field's
                // earlier message.
                Boolean shouldSignUp = true;

                if (TextUtils.isEmpty(mEmailTextView.getText().toString())) {
                    mEmailTextView.setError("An email must be provided");
                    shouldSignUp = false;
                }

                // An empty email fails this check too, so its message replaces the one above: for
                // "" the field ends up showing "A valid email must be used". The test only needs
                // an @ and a dot anywhere in the text.
                if (!mEmailTextView.getText().toString().contains("@") ||
                    !mEmailTextView.getText().toString().contains(".")) {
                    mEmailTextView.setError("A valid email must be used");
                    shouldSignUp = false;
                }

                if (TextUtils.isEmpty(mPasswordTextView.getText())) {
                    mPasswordTextView.setError("A password must be provided");
                    shouldSignUp = false;
                } else if (mPasswordTextView.getText().toString().trim().length() < 8) {
                    mPasswordTextView.setError("Password must be at least 8 characters");
                    shouldSignUp = false;
                }

                if (TextUtils.isEmpty(mUsernameTextView.getText().toString())) {
                    mUsernameTextView.setError("A username must be provided");
                    shouldSignUp = false;
                }

                // The trimmed length must be 3 to 15 inclusive. An empty username also fails here,
                // so its earlier message is replaced.
                if (mUsernameTextView.getText().toString().trim().length() < 3) {
                    mUsernameTextView.setError("Username should be longer than 3 characters");
                    shouldSignUp = false;
                }

                if (mUsernameTextView.getText().toString().trim().length() > 15) {
                    mUsernameTextView.setError("Username should be shorter than 15 characters");
                    shouldSignUp = false;
                }

                // Allows only letters, digits, underscore, dot and dash. Spaces anywhere fail, so
                // " abc " passes the trimmed length checks but is rejected here.
                if (!mUsernameTextView.getText().toString().matches("^[a-zA-Z0-9_.-]*$")) {

                    new AlertDialog.Builder(CreateAccountActivity.this)
                            .setTitle("Invalid Username")
                            .setMessage("A username can only contain letters, numbers 1 through 9, dashes and underscores.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                            .show();

                    shouldSignUp = false;
                }

                // When every field is valid but the username is taken or was never checked, the
                // tap does nothing beyond the errors already shown.
                if (shouldSignUp && usernameIsAvailable ==  true) {

                    mUser.setEmail(mEmailTextView.getText().toString());
                    // The username is lowercased before it is sent for sign-up.
                    mUser.setUsername(mUsernameTextView.getText().toString().toLowerCase());

                    mPresenter.signUpUser(mUser, mPasswordTextView.getText().toString(), CreateAccountActivity.this);
                    // Shown after the request starts, and dismissed by successfulLogin or
                    // loginNotSuccessful.
                    mProgressDialog = ProgressDialog.show(CreateAccountActivity.this,
                                                          "",
                                                          "Creating Account...",
                                                          true);

                    // Social posts go out as soon as sign-up is queued, without waiting for its
                    // result.
                    checkAndSendSocialPosts();
                }
            }
        };

        createAccountButton.setOnClickListener(clickListener);
        creatAccountToolbar.setOnClickListener(clickListener);
    }

    private void checkAndSetSocialRadioToggles() {
        // An existing Facebook session turns its toggle on at start and triggers a publish
        // permission request, while Twitter only needs an existing session.
        if(getmFacebookManager().isSessionActive()){
            getmFacebookManager().requestPublishPermissions(this);
            mFacebookRadioButton.setChecked(true);
        }

        if (getmTwitterManager().hasCurrentSession()) {
            mTwitterRadioButton.setChecked(true);
        }
    }

    /**
     * Each post needs both its toggle on and a live session at the moment of the tap, so a toggle
     * left on without a completed login sends nothing.
     */
    private void checkAndSendSocialPosts() {
        if (mFacebookRadioButton.isChecked() &&
            getmFacebookManager().isSessionActive()) {
            getmFacebookManager().shareUrl(mUser);
        }

        if (mTwitterRadioButton.isChecked() &&
            getmTwitterManager().hasCurrentSession()) {
            getmTwitterManager().postSignUpTweet(mUser);
        }
    }

    @Override
    public void usernameDoesNotExist() {
        // Called from the username check's network callback, so the flag and the field error are
        // changed on the UI thread, where the click handler reads them.
        runOnUiThread(new Runnable() {
            public void run() {
                usernameIsAvailable = true;
                mUsernameTextView.setError(null);
            }
        });

    }

    @Override
    public void usernameExists() {
        runOnUiThread(new Runnable() {
            public void run() {
                usernameIsAvailable = false;
                mUsernameTextView.setError("Username already exists");
            }
        });

    }

    @Override
    public void successfulLogin() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Intent findFriendsIntent = new Intent(CreateAccountActivity.this,
                                                      FindFriendsActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                // friends screen does not return to sign-up or any earlier screen.
                findFriendsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CreateAccountActivity.this.mProgressDialog.dismiss();
                CreateAccountActivity.this.startActivity(findFriendsIntent);
                CreateAccountActivity.this.finish();
            }
        });

    }

    @Override
    public void loginNotSuccessful(final String errorMessage) {
        // Dismisses the progress dialog and shows the server's message unchanged in an alert,
        // while the form keeps its contents.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CreateAccountActivity.this.mProgressDialog.dismiss();
                new AlertDialog.Builder(CreateAccountActivity.this)
                        .setTitle("Something Went Wrong")
                        .setMessage(errorMessage)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void toggleOff(ToggleRadioButton radioButton) {
        if (radioButton.identifier.equals(FACEBOOK_RADIO_BUTTON_ID)) {
        } else if (radioButton.identifier.equals(TWITTER_RADIO_BUTTON_ID)) {
        }
    }

    /**
     * Acts only when the toggle is checked and no session exists. Facebook then requests publish
     * permission, and Twitter clicks the hidden login button so the callback set in
     * setUpTwitterButton receives the result.
     */
    @Override
    public void toggleOn(ToggleRadioButton radioButton) {
        if (radioButton.identifier.equals(FACEBOOK_RADIO_BUTTON_ID)) {
            if (!getmFacebookManager().isSessionActive() && radioButton.isChecked()) {
                getmFacebookManager().requestPublishPermissions(this);
            }
        } else if (radioButton.identifier.equals(TWITTER_RADIO_BUTTON_ID)) {
            if (!getmTwitterManager().hasCurrentSession() && radioButton.isChecked()) {
                twitterLoginButton.performClick();
            }
        }
    }

    @Override
    public void didReturnFromFacebookAuthentication(User user) {
    }

    @Override
    public void didReturnFromTwitterAuthentication(User user) {
    }

    @Override
    public void didReturnFromFacebookPostRequest() {
    }
}
