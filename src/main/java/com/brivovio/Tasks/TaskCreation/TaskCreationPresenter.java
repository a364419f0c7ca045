/*
 * Serializes a task, posts it through TaskCreationApiManager and turns the JSON callbacks into
 * AsyncTaskStatusManager calls on the context it was built with.
 */
package com.brivovio.Tasks.TaskCreation;

import android.content.Context;
import android.util.Log;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Models.Task;
import com.brivovio.ODTPresenter;
import com.brivovio.Utilities.AsyncTaskStatusManager;
import com.brivovio.Utilities.JSONSerializer;

public class TaskCreationPresenter extends ODTPresenter {

    private AsyncTaskStatusManager mAsyncTaskStatusManger;

    public TaskCreationPresenter(Context context) {
        super(context);
        // The context must implement AsyncTaskStatusManager, as TaskCreationActivity does, or this
        // cast throws ClassCastException.
        this.mAsyncTaskStatusManger = (AsyncTaskStatusManager) context;
    }

    public void postTask(Task task, final Context context) {
        String taskJSONString = JSONSerializer.serializeTask(task);
        // If serialization returns null, no request is made and neither callback fires.
        if (taskJSONString != null) {
            TaskCreationApiManager apiManager = new TaskCreationApiManager();
            // The task must already have a category, since its id selects the endpoint;
            // TaskCreationActivity checks this before calling.
            apiManager.postTask(getmAccessToken(), taskJSONString, task.getCategory().getId(), context, new JSONReturner() {

                @Override
                public void onSuccess(String jsonString) {
                    Task returnedTask = mJSONTransformer.taskFromJSONString(jsonString);
                    mAsyncTaskStatusManger.asyncTaskFinishedWithSuccess(returnedTask);
                }

                @Override
                public void onFailure(String responseString) {
                    Log.d("Task Creation Err", responseString);
                    mAsyncTaskStatusManger.asyncTaskFinishedWithFailure();
                }
            });
        }
    }
}
