/*
 * Sends a profile update for one user and reports back through the calling context, which must
 * implement ApiResultsManager or the casts throw. On success, the parsed user is saved through
 * AppDAO before the context is told. On failure, the response text is passed instead.
 */
package com.brivovio.Signup.CreateEditProfile;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;
import com.brivovio.Signup.AccountApiManager;
import com.brivovio.Tasks.TaskSelection.ApiResultsManager;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

public class CreateEditProfilePresenter extends ODTPresenter {

    private AccountApiManager mAccountApiManager = new AccountApiManager();

    public CreateEditProfilePresenter(Context context) {
        super(context);
    }

    public void updateUser(User user, String password, final Context context) {

        JSONObject userJSONObject = JSONSerializer.userToJSONWithPassword(user, password);
        // The access token comes from the base presenter and the user id selects the record; the
        // body carries the password alongside the user fields.
        mAccountApiManager.updateUser(getmAccessToken(), user.getId(), userJSONObject, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                // mJSONTransformer is inherited from ODTPresenter.
                User responseUser = mJSONTransformer.userFromJSONString(jsonString);
                // A response that does not parse to a user is neither stored nor reported, so the
                // caller gets no callback.
                if (responseUser != null) {
                    AppDAO.getInstance().setUser(responseUser, context);
                    ((ApiResultsManager)context).resultsReturnedFromApi(responseUser);
                }
            }

            @Override
            public void onFailure(String responseString) {
                ((ApiResultsManager)context).resultsReturnedFromApi(responseString);
            }
        });

    }

}
