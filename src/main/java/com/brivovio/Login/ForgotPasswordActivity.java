/*
 * Shows an e-mail field and a send button, and asks ForgotPasswordPresenter for either a username
 * reminder or a password reset, chosen once from the host of the launching link. The presenter
 * answers through the ForgotPasswordInterface callbacks, onSuccess and onFailure, which both put a
 * fixed message into the message view. That update is posted to the UI thread because the answer
 * can arrive on another thread.
 */
package com.brivovio.Login;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.R;

/**
 * Opened by the links com.brivovio://username and com.brivovio://password on the login screen. The
 * link's host decides whether a username reminder or a password reset is mailed.
 */
public class ForgotPasswordActivity extends NavBackActivity implements ForgotPasswordInterface {

    private ForgotPasswordPresenter mPresenter;
    private TextView mMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Any host other than "username", a missing one included, selects the password reset;
        // calling equals on the literal keeps a null host from throwing, but a launch whose intent
        // has no data fails here.
        final boolean isUsername = "username".equals(getIntent().getData().getHost());
        setBackArrow(isUsername ? "Forgot Username" : "Forgot Password", toolbar);

        // The activity passes itself, so the presenter's callbacks land in onSuccess and onFailure
        // below.
        mPresenter = new ForgotPasswordPresenter(this);
        mMessageTextView = (TextView) findViewById(R.id.forgotPasswordMessageTextView);
        final EditText emailEditText = (EditText) findViewById(R.id.forgotPasswordEmailEditText);
        Button sendButton = (Button) findViewById(R.id.forgotPasswordSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, with no trimming or format check; an empty field goes
                // to the presenter as an empty string.
                String email = emailEditText.getText().toString();
                // isUsername is final and read at creation, so a screen always sends the same kind
                // of request for as long as it lives.
                if (isUsername) {
                    mPresenter.sendUsernameReminder(email, ForgotPasswordActivity.this);
                } else {
                    mPresenter.sendPasswordResetRequest(email, ForgotPasswordActivity.this);
                }
            }
        });
    }

    @Override
    public void onSuccess() {
        showMessage("An e-mail has been sent to you.");
    }

    @Override
    public void onFailure() {
        showMessage("The e-mail could not be sent.");
    }

    /**
     * The presenter answers on a network thread.
     */
    private void showMessage(final String message) {
        // Changing a view off the main thread would throw, so the update is posted; runOnUiThread
        // runs it at once when already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageTextView.setText(message);
            }
        });
    }
}
