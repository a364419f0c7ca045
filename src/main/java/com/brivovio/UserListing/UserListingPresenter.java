/*
 * Loads pages of users for one listing screen and feeds them to the data handler; the screen is
 * followers, followings, a name search or a photo's likes, chosen by the state passed in. getUsers
 * dispatches on that state to one API call. The followers, followings and search calls send the
 * inherited currentPage, and the likes call sends no page. Every successful response goes through
 * handleJSONString, which parses it, hands the users to the data handler, advances currentPage and
 * tells the pagination manager when no further page remains.
 */
package com.brivovio.UserListing;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.APIManager.UnTransformableJsonException;
import com.brivovio.Models.UserListApiResponse;
import com.brivovio.RecyclerViewUtilities.PaginationManager;
import com.brivovio.Search.SearchApiManager;
import com.brivovio.UserProfile.UserApiManager;
import com.brivovio.UserProfile.UserListingStates;
import com.brivovio.UserProfile.UserPresenter;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

public class UserListingPresenter extends UserPresenter {

    private UserApiManager mApiManager = new UserApiManager();
    private UserListingStates mState;
    /**
     * Same object as mDataHandler, reached through its PaginationManager side.
     */
    private PaginationManager mPaginationManager;
    private UserListingDataHandler mDataHandler;
    /**
     * Id sent with the followers, followings and likes requests; it stays 0 until setResourceId is
     * called, so call that before getUsers.
     */
    private int resourceId;

    /**
     * Name sent by the search request; it is read when getUsers runs in the search state, so set
     * it before that call.
     */
    public String mSearchTerm;

    public UserListingPresenter(Context context, UserListingDataHandler dataHandler, UserListingStates state) {
        super(context);
        // The data handler must also implement PaginationManager, or this cast throws
        // ClassCastException when the presenter is built.
        this.mPaginationManager = (PaginationManager) dataHandler;
        this.mDataHandler = dataHandler;
        mState = state;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void getUsers(Context context) {
        // Each state starts exactly one request; the search state is the only one that sets no
        // action bar title.
        switch(mState) {
            case followers:
                getFollowers(context);
                mDataHandler.returnTitleForActionBar("Followers");
                break;
            case followings:
                getFollowings(context);
                mDataHandler.returnTitleForActionBar("Following");
                break;
            case search:
                getUsersForSearch(context);
                break;
            case likedListing:
                getLikedUsersForPhoto(context);
                mDataHandler.returnTitleForActionBar("Likes");
                break;
        }
    }

    //----------------------------------------------------------------//
    //                        API CALLS
    //----------------------------------------------------------------//


    private void getFollowers(final Context context) {
        mApiManager.getFollowersAtPage(getmAccessToken(), this.resourceId, currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                handleJSONString(jsonString, context);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    private void getFollowings(final Context context) {
        mApiManager.getFollowingAtPage(getmAccessToken(), this.resourceId, currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                handleJSONString(jsonString, context);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    private void getUsersForSearch(final Context context) {
        SearchApiManager searchApiManager = new SearchApiManager();
        JSONObject userFullSearch = JSONSerializer.serializeNameForSearch(mSearchTerm);
        searchApiManager.searchForUserByName(getmAccessToken(), userFullSearch,currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                handleJSONString(jsonString, context);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    private void getLikedUsersForPhoto(final Context context) {
        // The likes request carries no page number, so its single response is treated as the whole
        // list.
        mApiManager.getLikedUsersForPhoto(this.getmAccessToken(), this.resourceId, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                handleJSONString(jsonString, context);
                // Runs after the response is handled, so even a full page of 20 likes ends
                // pagination.
                mPaginationManager.reachedLastPage();
            }

            @Override
            public void onFailure(String responseString) {
                Log.d("Failed", responseString);
            }
        });
    }

    //----------------------------------------------------------------//
    //                      JSON HANDLER
    //----------------------------------------------------------------//

    private void handleJSONString(String jsonString, Context context) {
        try {
            UserListApiResponse userListApiResponse = mJSONTransformer.userListFromJSONString(jsonString);
            // A response with no users list changes nothing: no handler call and no page change.
            if (userListApiResponse.mUsers != null) {
                if (userListApiResponse.mUsers.size() == 0) {
                    // An empty page ends pagination without calling the data handler.
                    mPaginationManager.reachedLastPage();
                } else {
                    mDataHandler.usersReturnedFromApi(userListApiResponse.mUsers);
                    // currentPage advances only after a non-empty page, so an empty or unparsable
                    // response leaves it as it was for the next call.
                    currentPage = userListApiResponse.mPagination.getNextPage();
                    // A page with fewer than 20 users is taken as the last one: 20 users keep
                    // further loads possible, while 7 users are shown and pagination stops.
                    if (userListApiResponse.mUsers.size() < 20) {
                        mPaginationManager.reachedLastPage();
                    }
                }
            }
        } catch (UnTransformableJsonException e) {
            // A parse failure is only logged; it leads to no handler call and no page change.
            Log.d("JSON EXCEPTION", e.getLocalizedMessage());
        }
    }
}
