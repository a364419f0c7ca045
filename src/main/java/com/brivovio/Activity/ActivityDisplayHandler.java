/*
 * Notified after the presenter stores a fetched page of events.
 */
package com.brivovio.Activity;

public interface ActivityDisplayHandler {
	void eventsSavedToDatabase();
}
