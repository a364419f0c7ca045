/*
 * Lets the presenter hand back a loaded task or report that loading failed.
 */
package com.brivovio.TaskOverview;

import com.brivovio.Models.Task;

public interface TaskReturner {

	void returnTask(Task task);
	void taskNotFound();
}
