/*
 * Runs the two-step login: it exchanges credentials for a token, then verifies the account with
 * that token. After the token step it stores the token, password and username in shared
 * preferences before verifying. Verification parses the returned JSON into a User, marks it as the
 * main user and fills any missing profile or banner image from stored social-login URLs. It then
 * saves the user and its id and tells the handler. Failures from either step reach the handler's
 * loginNotSuccessful with the server or network message.
 */
package com.brivovio.Login;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.User;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import java.io.IOException;

public class LoginPresenter {
    public LoginHandler mLoginHandler;
    protected LoginApiManager mLoginApiManager;

    public LoginPresenter(LoginHandler loginHandler) {
        this.mLoginHandler = loginHandler;
        this.mLoginApiManager = new LoginApiManager();
    }

    public void loginWithCredentials(final String username, final String password, final Context context) {
        try {
            this.mLoginApiManager.loginWithCredentials(username, password, new LoginResponse() {
                @Override
                public void onSuccess(final String accessToken) {
                    SharedPreferencesManager.setAccessToken(accessToken, context);
                    SharedPreferencesManager.setPassword(password, context);
                    SharedPreferencesManager.setUsername(username, context);
                    // Verification runs only after the token is stored, chaining the second
                    // request from the first one's callback.
                    verifyAccount(accessToken, context);
                }

                @Override
                public void onFailure(final String message) {
                    Log.d("FAILED LOGIN", message);
                    mLoginHandler.loginNotSuccessful(message);
                }
            });
        } catch (IOException e) {
            Log.d("Login Exception", e.getLocalizedMessage());
        }
    }

    public void verifyAccount(final String accessToken, final Context context) {
        this.mLoginApiManager.verifyAccount(accessToken, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                JSONTransformer jsonTransformer = new JSONTransformer();
                User user = jsonTransformer.userFromJSONString(jsonString);
                // Flags this user as the signed-in account before it is saved.
                user.setMainUser(true);
                // Runs before setUser so the saved user already carries any fallback image URLs.
                checkAndSetProfileImages(user, accessToken, context);
                AppDAO.getInstance().setUser(user, context);
                SharedPreferencesManager.setMainUserId(user.getId(), context);

                // Guards success only; the failure paths call the handler without a null check.
                if (mLoginHandler != null) {
                    mLoginHandler.successfulLogin();
                }

            }

            @Override
            public void onFailure(String responseString) {
                mLoginHandler.loginNotSuccessful(responseString);
            }
        });
    }

    /**
     * Only fills blanks: a profile URL of null or "" is replaced by the stored social photo URL
     * when one exists, while a non-empty URL from the server is kept. The banner follows the same
     * rule.
     */
    private void checkAndSetProfileImages(User user, String accessToken, Context context) {
        if (user.getProfileImageUrl() == null || user.getProfileImageUrl().isEmpty()) {
            String photoUrl = SharedPreferencesManager.getSocialProfilePhotoUrl(context);
            if (photoUrl != null) {
                user.setProfileImageUrl(photoUrl);
            }

        }
        if (user.getBannerImageUrl() == null || user.getBannerImageUrl().isEmpty()) {
            String photoUrl = SharedPreferencesManager.getSocialBannerPhotoUrl(context);
            if (photoUrl != null) {
                user.setBannerImageUrl(photoUrl);
            }
        }
    }
}
