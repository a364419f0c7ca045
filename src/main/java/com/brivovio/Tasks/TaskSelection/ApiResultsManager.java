/*
 * Callback through which a search presenter hands fetched results to its screen.
 */
package com.brivovio.Tasks.TaskSelection;

public interface ApiResultsManager {
    void resultsReturnedFromApi(Object results);
}
