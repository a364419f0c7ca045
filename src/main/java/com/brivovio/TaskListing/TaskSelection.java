package com.brivovio.TaskListing;

import com.brivovio.Models.Task;

/**
 * Interface that lets an object know that a task was selected (to keep communication between UI and presenter as well as ui to ui
 * clear)
 */
public interface TaskSelection {
    /**
     * The list adapter calls this when a row or its text is tapped.
     */
    void taskWasSelected(Task task);
}
