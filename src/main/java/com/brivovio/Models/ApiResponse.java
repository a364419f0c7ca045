/*
 * Base for paged list responses, holding a total result count and pagination that subclasses set
 * alongside their item lists.
 */
package com.brivovio.Models;

public class ApiResponse {

    int totalResults;
    public Pagination mPagination;

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setmPagination(Pagination mPagination) {
        this.mPagination = mPagination;
    }
}
