/*
 * Callback for reporting that cached data changed or that a database or network call failed.
 */
package com.brivovio.Database;

public interface DatabaseUpdateNotifier {
    void databaseChanged();
    void onDatabaseOrNetworkError();
}
