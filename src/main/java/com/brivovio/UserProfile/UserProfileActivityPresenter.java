/*
 * Works out which user a profile screen should show and reports it through UserReturner. The
 * constructor gets that interface by casting the context, so the context must implement it. A
 * username is looked up in the local cache first and goes to the API only when absent. The
 * featured user is the first entry of the suggested-people response.
 */
package com.brivovio.UserProfile;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.JSONTransformer;
import com.brivovio.Database.AppDAO;
import com.brivovio.FindFriends.FindFriendsApiManager;
import com.brivovio.Models.FeaturedApiResponse;
import com.brivovio.Models.User;
import com.brivovio.ODTPresenter;

public class UserProfileActivityPresenter extends ODTPresenter {

    private UserApiManager mApiManager = new UserApiManager();
    private UserReturner mUserReturner;

    public UserProfileActivityPresenter(Context context) {
        super(context);
        // Throws ClassCastException if the given context does not implement UserReturner.
        mUserReturner = (UserReturner)context;

    }

    /**
     * Gets a user for a username and returns the result to the interface
     * @param username
     */
    public void getUserForUsername(String username, Context context) {
        //Use the cached user if there is one, otherwise ask the API
        User user = AppDAO.getInstance().getUserForUsername(username, context);
        // A cache hit reports synchronously, before getUserForUsername returns; the API path
        // reports later from the response callback.
        if(user != null) {
            Log.d("CACHE", user.toString());
            mUserReturner.userReturnedFromApi(user);
        } else {
            mApiManager.getUserForUsername(getmAccessToken(), username, context, new JSONReturner() {
                @Override
                public void onSuccess(String responseString) {
                    User user = new JSONTransformer().userFromJSONString(responseString);
                    // A body that does not parse into a user is reported as no user found.
                    if(user != null)
                        mUserReturner.userReturnedFromApi(user);
                    else
                        mUserReturner.noUserFound();
                }

                @Override
                public void onFailure(String responseString) {
                    // Network and HTTP failures are reported the same way as an unparseable body.
                    mUserReturner.noUserFound();
                }
            });
        }
    }

    /**
     * Gets the list of featured people and returns the first one
     */
    public void getFeaturedUser(Context context) {
        new FindFriendsApiManager().getSuggestedPeople(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String responseString) {
                //Return only the first featured user
                FeaturedApiResponse featuredApiResponse = mJSONTransformer.getFeaturedContentFromWalkthrough(responseString);
                if(featuredApiResponse != null) {
                    // A null parse result or an empty featured list calls neither callback, so the
                    // caller hears nothing in those cases.
                    if(featuredApiResponse.featuredUsers.length > 0)
                        mUserReturner.userReturnedFromApi(featuredApiResponse.featuredUsers[0]);
                }
            }

            @Override
            public void onFailure(String responseString) {
                // Only a failed request reaches noUserFound from this method.
                mUserReturner.noUserFound();
            }
        });
    }
}
