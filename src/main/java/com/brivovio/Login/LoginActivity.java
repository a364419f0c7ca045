/*
 * Shows the login form and drives sign-in through a presenter that calls back into this activity.
 * Pressing the login button or the keyboard action shows a progress dialog and hands the username
 * and password to the presenter. On success it opens the main tab screen in a fresh task and
 * closes itself. On failure it shows an alert whose button removes the progress dialog. A flag
 * updated in onStart and onStop keeps the alert from being shown while the activity is not
 * visible.
 */
package com.brivovio.Login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.R;

public class LoginActivity extends NavBackActivity implements LoginHandler {
    private ProgressDialog mProgressDialog;
    /**
     * Created during field initialisation with this activity as the handler, so the presenter's
     * callbacks come straight back here.
     */
    private LoginPresenter mLoginPresenter = new LoginPresenter(this);
    private EditText usernameView;
    private EditText passwordView;
    /**
     * Tracks the show/hide toggle; starts true, matching a password field that begins masked.
     */
    private Boolean mPasswordIsHidden = true;
    /**
     * True between onStart and onStop; loginNotSuccessful reads it to decide whether to show an
     * alert.
     */
    private Boolean activityIsActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        setSupportActionBar(toolbar);
        registerAnalyticsView("A-Login");
        setBackArrow("Login", toolbar);

        registerAnalyticsView("Login Activity");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        usernameView = (EditText) findViewById(R.id.usernameTextView);
        passwordView = (EditText) findViewById(R.id.passwordTextView);
        Button loginButton = (Button) findViewById(R.id.loginButton);
        // Every editor action on the password field, whatever its actionId, starts sign-in;
        // returning true marks the event as handled.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                signInUser();
                return true;
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInUser();
            }
        });

        setUpForgotTextView();
        setUpShowHideIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.activityIsActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focuses the username field and asks for the soft keyboard each time the screen returns
        // to the foreground.
        usernameView.setFocusableInTouchMode(true);
        usernameView.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog when the activity leaves the foreground; the null check
        // covers a pause before any sign-in attempt.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.activityIsActive = false;
    }

    private void setUpShowHideIcon() {
        ImageView hideImageView = (ImageView) findViewById(R.id.loginShowPasswordImageView);
        hideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the input type between the visible-password and password variations
                // unmasks or masks the text in place; the flag records which state is current.
                if (mPasswordIsHidden) {
                    mPasswordIsHidden = false;
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPasswordIsHidden = true;
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
    }


    private void signInUser() {
        // Indeterminate and stored in the field so dismissDialog and onPause can close it later;
        // each attempt replaces the previous reference.
        mProgressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
        mLoginPresenter.loginWithCredentials(usernameView.getText().toString(), passwordView.getText().toString(), LoginActivity.this);
    }


    private void setUpForgotTextView() {
        TextView forgotTextView = (TextView) findViewById(R.id.forgotUserNameOrPassword);
        // The two links use the app's own scheme; LinkMovementMethod below makes them tappable,
        // and each tap opens its link target.
        forgotTextView.setText(Html.fromHtml("Forgot your <a href='com.brivovio://username'>username</a> or <a href='com.brivovio://password'>password</a>?"));
        forgotTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Presenter callbacks may arrive off the main thread, so the dismissal and the optional finish
     * are posted to the UI thread.
     */
    private void dismissDialog(final Boolean shouldClose) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                if (shouldClose) {
                    LoginActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void successfulLogin() {
        Intent mainTabControllerIntent = new Intent(this, TabViewPageControllerActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing back stack, so Back from the main screen
        // does not return to login.
        mainTabControllerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainTabControllerIntent.putExtra("hasSession", true);
        startActivity(mainTabControllerIntent);
        // Posts the dialog dismissal and finish after starting the next screen.
        dismissDialog(true);
    }

    @Override
    public void loginNotSuccessful(final String errorMessage) {
        // When the activity has stopped, no alert is shown; the progress dialog has already been
        // closed by onPause.
        if (activityIsActive) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Something Went Wrong")
                            .setMessage(errorMessage)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                   // The progress dialog stays up behind the alert until the user
                                   // taps Ok; false keeps the login screen open for another try.
                                   dismissDialog(false);
                                }
                            })
                            .show();
                }
            });

        }
    }
}
