/*
 * Builds sign-up on top of the inherited login flow. A username check serializes the name and
 * hands it to AccountApiManager together with the create-account manager, which receives the
 * answer. Sign-up posts the user plus password, stores the returned user as the main user, and
 * then logs in with the same credentials. A failed sign-up is reported to the shared login
 * handler.
 */
package com.brivovio.Signup;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Database.AppDAO;
import com.brivovio.Login.LoginHandler;
import com.brivovio.Login.LoginPresenter;
import com.brivovio.Models.User;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

public class CreateAccountPresenter extends LoginPresenter {

    private AccountApiManager mAccountApiManager = new AccountApiManager();
    private CreateAccountManager mCreateAccountManager;

    public CreateAccountPresenter(CreateAccountManager loginHandler) {
        // The argument must also implement LoginHandler or this cast throws; the same object is
        // kept below under its create-account type.
        super((LoginHandler) loginHandler);
        mCreateAccountManager = loginHandler;
    }

    public void checkIfUsernameExists(String username, Context currentActivity) {
        JSONObject usernameObj = JSONSerializer.serializeUsername(username);
        mAccountApiManager.checkIfUsernameExists(usernameObj, currentActivity, mCreateAccountManager);
    }

    public void signUpUser(final User user, final String password, final Context context) {
        JSONObject signUpPostObj = JSONSerializer.userToJSONWithPassword(user, password);
        // If serialization yields null, no request is sent and neither handler is called.
        if (signUpPostObj != null) {
            mAccountApiManager.signUpUser(signUpPostObj, context, new JSONReturner() {
                @Override
                public void onSuccess(String jsonString) {
                    User signedUpUser = new JSONTransformer().userFromJSONString(jsonString);
                    // The parsed user is flagged as the main user before AppDAO stores it.
                    signedUpUser.setMainUser(true);
                    AppDAO.getInstance().setUser(signedUpUser, context);
                    // Login uses the username from the user passed in and the plain password, not
                    // the parsed response, and runs after the stored user has been replaced.
                    loginWithCredentials(user.getUsername(), password, context);
                }

                @Override
                public void onFailure(String responseString) {
                    // The server's response text goes to the inherited login handler as a failed
                    // login.
                    mLoginHandler.loginNotSuccessful(responseString);
                }
            });
        }
    }
}
