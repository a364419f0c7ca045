/*
 * Sends forgotten-username and password-reset requests through the account API and reports the
 * outcome to the calling screen. Both methods attach the access token held by the base presenter
 * and forward only success or failure. The response strings are dropped. The passed Context must
 * implement ForgotPasswordInterface, because each callback casts it to that interface.
 */
package com.brivovio.Login;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.ODTPresenter;
import com.brivovio.Signup.AccountApiManager;

public class ForgotPasswordPresenter extends ODTPresenter {
    public ForgotPasswordPresenter(Context context) {
        super(context);

    }

    /**
     * The context is final so the anonymous callbacks can use it; a context that is not a
     * ForgotPasswordInterface throws ClassCastException when the response arrives.
     */
    public void sendUsernameReminder(String email, final Context context) {
        AccountApiManager accountApiManager = new AccountApiManager();
        accountApiManager.sendUsernameReminder(getmAccessToken(), email, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                ((ForgotPasswordInterface) context).onSuccess();
            }

            @Override
            public void onFailure(String responseString) {
                ((ForgotPasswordInterface) context).onFailure();
            }
        });

    }

    /**
     * Works the same way as the reminder method, but for a password change request; both outcomes
     * reach the same two interface methods.
     */
    public void sendPasswordResetRequest(String email, final Context context) {
        AccountApiManager accountApiManager = new AccountApiManager();
        accountApiManager.sendPasswordChangeRequest(getmAccessToken(), email, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                ((ForgotPasswordInterface) context).onSuccess();
            }

            @Override
            public void onFailure(String responseString) {
                ((ForgotPasswordInterface) context).onFailure();
            }
        });
    }
}
