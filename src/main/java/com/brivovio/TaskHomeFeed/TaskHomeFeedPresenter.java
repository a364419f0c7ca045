/*
 * Drives paged loading of the task feed. getTaskFeedAtPage requests the inherited currentPage
 * through TaskHomeFeedApiManager, parses the JSON with the inherited transformer, stores tasks
 * through AppDAO and notifies the view with tasksReturned. After a parsed response currentPage
 * moves to the response's next page, so the following call fetches the page after it. Response
 * handling runs on the HTTP callback thread.
 */
package com.brivovio.TaskHomeFeed;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.TaskApiResponse;
import com.brivovio.ODTPresenter;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import java.io.IOException;

public class TaskHomeFeedPresenter extends ODTPresenter {


    // ************************** Instance Variables **************************

    private TaskHomeFeedApiManager mApiManager;
    private TaskHomeFeedActions mTaskHomeFeedActions;

    // ************************** Constructors **************************
    public TaskHomeFeedPresenter(TaskHomeFeedActions taskHomeFeedActions, Context context){
        super(context);
        mApiManager = new TaskHomeFeedApiManager();
        mTaskHomeFeedActions = taskHomeFeedActions;
    }

    // ************************** Main Methods **************************

    public void getTaskFeedAtPage(final Context context) {

        int userId = SharedPreferencesManager.getMainUserId(context);

        try {
            mApiManager.getTaskFeedAtPage(
                    userId,
                    getmAccessToken(),
                    currentPage,
                    new JSONReturner() {
                        @Override
                        public void onSuccess(String jsonString) {
                            // A parse that yields null is dropped in handleTaskFeedResponse.
                            TaskApiResponse taskFeedResponse = mJSONTransformer.taskApiResponseFromJSONString(jsonString);
                            handleTaskFeedResponse(taskFeedResponse, context);
                        }

                        // Failed fetches get no handling here.
                        @Override
                        public void onFailure(String responseString) {

                        }
                    });
        } catch (IOException e) {
            // Errors raised while setting up the request are only logged; the view gets no
            // callback.
            Log.e("PHOTO FEED EXCEPTION", e.getLocalizedMessage());
        }
    }

    private void handleTaskFeedResponse(TaskApiResponse taskFeedResponse, Context context){

        // With no parsed response the page is left unchanged, so the same page is requested next
        // time.
        if (taskFeedResponse == null) {
            return;
        }

        // Tasks are saved before tasksReturned so the fragment's fresh database query already
        // contains them.
        if (taskFeedResponse.mTasks != null) {
            int mainUserId = SharedPreferencesManager.getMainUserId(context);
            AppDAO.getInstance().setTasksFromFeed(taskFeedResponse.mTasks, mainUserId, context);
            mTaskHomeFeedActions.tasksReturned();
        }

        // If the next page equals the current page, currentPage is left as it is; with current
        // page 2 and next page 3, the assignment below sets it to 3.
        if (taskFeedResponse.mPagination.getNextPage() == currentPage) {
            return;
        }

        currentPage = taskFeedResponse.mPagination.getNextPage();
    }
}
