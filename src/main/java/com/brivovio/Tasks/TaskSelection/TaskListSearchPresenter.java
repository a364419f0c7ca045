/*
 * Turns search text into task search requests and passes parsed task lists back to the screen.
 * Each call records its text as the latest search, so a response is delivered only if no newer
 * text has been entered since its request was made.
 */
package com.brivovio.Tasks.TaskSelection;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Models.TaskApiResponse;
import com.brivovio.ODTPresenter;
import com.brivovio.Search.SearchApiManager;
import com.brivovio.Utilities.JSONSerializer;

import org.json.JSONObject;

public class TaskListSearchPresenter extends ODTPresenter {

    private ApiResultsManager mApiResultsManager;
    private String mSearchText;

    public TaskListSearchPresenter(Context context) {
        super(context);
        // The context must implement ApiResultsManager, or this cast throws ClassCastException.
        mApiResultsManager = (ApiResultsManager) context;
    }

    public void getTasksForSearchTerm(final String searchText, Context context) {
        // Recorded even for empty text, so clearing the field makes every response still in flight
        // stale; for example, after typing "ab" and then clearing, the "ab" response fails the
        // equals check and is dropped.
        mSearchText = searchText;
        if (!searchText.isEmpty()) {
            JSONObject taskSearchObj = JSONSerializer.serializeTaskSearch(searchText);
            SearchApiManager searchApiManager = new SearchApiManager();
            // The access token, current page and JSON transformer used here are inherited from
            // ODTPresenter.
            searchApiManager.searchForTasks(getmAccessToken(), taskSearchObj, currentPage, context, new JSONReturner() {
                @Override
                public void onSuccess(String responseString) {
                    Log.d("SUCCESS", responseString);
                    TaskApiResponse taskApiResponse = mJSONTransformer.taskApiResponseFromJSONString(responseString);
                    // A response that cannot be parsed, or that answers an older text than the
                    // current one, is dropped. Failures are only logged. Either way the screen
                    // receives nothing.
                    if (taskApiResponse != null && searchText.equals(mSearchText)) {
                        mApiResultsManager.resultsReturnedFromApi(taskApiResponse.mTasks);
                    }
                }
                @Override
                public void onFailure(String failureString) {
                    Log.d("EXEXEX", failureString);
                }
            });
        }
    }
}
