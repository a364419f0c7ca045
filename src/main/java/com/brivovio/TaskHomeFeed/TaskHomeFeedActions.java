/*
 * Callbacks through which the feed presenter and adapter tell the hosting view that tasks were
 * stored or a task was tapped.
 */
package com.brivovio.TaskHomeFeed;

import com.brivovio.Models.Task;

public interface TaskHomeFeedActions {

    void tasksReturned();

    void taskWasSelected(Task theTask);
}
