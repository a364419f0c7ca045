package com.brivovio.Models;

import java.util.ArrayList;

/**
 * Holds a list of users together with its paging data, which goes into the inherited mPagination.
 */
public class UserListApiResponse extends ApiResponse {

    public ArrayList<User> mUsers;

    public UserListApiResponse(ArrayList<User> mUsers, Pagination mPagination) {
        this.mUsers = mUsers;
        this.mPagination = mPagination;
    }
}
