package com.brivovio.Login;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.ODTPresenter;
import com.brivovio.Signup.AccountApiManager;

public class ForgotPasswordPresenter extends ODTPresenter {
    public ForgotPasswordPresenter(Context context) {
        super(context);

    }

    public void sendUsernameReminder(String email, Context context) {
        AccountApiManager accountApiManager = new AccountApiManager();
        accountApiManager.sendUsernameReminder(getmAccessToken(), email, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {

            }

            @Override
            public void onFailure(String responseString) {

            }
        });

    }

    public void sendPasswordResetRequest(String email, Context context) {
        AccountApiManager accountApiManager = new AccountApiManager();
        accountApiManager.sendPasswordChangeRequest(getmAccessToken(), email, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {

            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }
}
