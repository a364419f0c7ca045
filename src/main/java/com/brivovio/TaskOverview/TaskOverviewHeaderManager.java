/*
 * Callbacks that report a recent, popular, do-this or share selection.
 */
package com.brivovio.TaskOverview;

import com.brivovio.Models.Task;

public interface TaskOverviewHeaderManager {

	void didSelectRecent();
	void didSelectPopular();
	void didSelectDoThis();
	void didSelectShare(Task task);
}
