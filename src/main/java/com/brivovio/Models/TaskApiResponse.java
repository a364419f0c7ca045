/*
 * Pairs a list of tasks with paging data; the two-argument constructor stores the paging in the
 * inherited mPagination.
 */
package com.brivovio.Models;

import java.util.ArrayList;

public class TaskApiResponse extends ApiResponse {

    public ArrayList<Task> mTasks;

    public TaskApiResponse(ArrayList<Task> tasks, Pagination pagination) {
        this.mTasks = tasks;
        this.mPagination = pagination;
    }

    public TaskApiResponse() {}
}
