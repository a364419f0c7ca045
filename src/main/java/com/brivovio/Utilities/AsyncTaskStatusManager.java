/*
 * Callback pair reporting a background task's outcome, with a result only on success.
 */
package com.brivovio.Utilities;

public interface AsyncTaskStatusManager {

    public void asyncTaskFinishedWithSuccess(Object success);
    public void asyncTaskFinishedWithFailure();


}
