/*
 * Fetches the data for the featured-user screen and reports results to the FeaturedUserHandler
 * cast from the constructor's context. getFeaturedUser loads suggested people and reports the
 * first one. getInfoForUser and getUserTasks then load that user's details and a page of tasks.
 * The page number, currentPage, is inherited from UserPresenter. getInfoForUser resets it to 1,
 * and each task response moves it to the page its pagination names as next.
 */
package com.brivovio.Discover.FeaturedUser;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.FindFriends.FindFriendsApiManager;
import com.brivovio.Models.FeaturedApiResponse;
import com.brivovio.Models.TaskApiResponse;
import com.brivovio.Models.User;
import com.brivovio.UserProfile.UserApiManager;
import com.brivovio.UserProfile.UserPresenter;

public class FeaturedUserPresenter extends UserPresenter {

    private FeaturedUserHandler mFeaturedUserHandler;
    private UserApiManager mApiManager;

    public FeaturedUserPresenter(Context context) {
        super(context);
        // This UserApiManager sends the info and task requests; the access token and
        // mJSONTransformer come from UserPresenter.
        mApiManager = new UserApiManager();
        mFeaturedUserHandler = (FeaturedUserHandler) context;
    }

    public void getFeaturedUser(Context context) {

        final FindFriendsApiManager manager = new FindFriendsApiManager();
        manager.getSuggestedPeople(getmAccessToken(), context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                FeaturedApiResponse response = mJSONTransformer.getFeaturedContentFromWalkthrough(jsonString);
                // A null response or an empty featuredUsers array produces no callback. Only index
                // 0 is used, so with three suggestions only the first is shown.
                if (response != null) {
                    if (response.featuredUsers.length > 0) {
                        mFeaturedUserHandler.userDidReturnFromApi(response.featuredUsers[0]);
                    }
                }
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    public void getInfoForUser(final User user, Context context){
        // The reset makes a following getUserTasks call ask for page 1; the activity calls this
        // method before getUserTasks.
        currentPage = 1;
        mApiManager.getUserInfo(getmAccessToken(), user.getId(), context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                User detailedUser = mJSONTransformer.userFromJSONString(jsonString);
                mFeaturedUserHandler.userDidReturnWithDetails(detailedUser);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }


    public void getUserTasks(final User user, final Context context) {
        mApiManager.getTasksAtPage(getmAccessToken(), user.getId(), currentPage, context, new JSONReturner() {
            @Override
            public void onSuccess(String jsonString) {
                TaskApiResponse response = mJSONTransformer.taskApiResponseFromJSONString(jsonString);
                // The user is captured so the handler learns whose tasks came back.
                handleTaskFeedResponse(user, response, context);
            }

            @Override
            public void onFailure(String responseString) {

            }
        });
    }

    private void handleTaskFeedResponse(User user, TaskApiResponse taskFeedResponse, Context context) {
        if (taskFeedResponse != null) {
            // Tasks are reported only when the list is non-null, but the pagination below is read
            // either way.
            if (taskFeedResponse.mTasks != null) {
                mFeaturedUserHandler.tasksReturnedForUser(user, taskFeedResponse.mTasks);
            }
            // For example, with currentPage 1 and a next page of 2, currentPage becomes 2, so a
            // later getUserTasks call would fetch page 2.
            if (taskFeedResponse.mPagination.getNextPage() != currentPage) {
                currentPage = taskFeedResponse.mPagination.getNextPage();
            }
        }
    }

}
