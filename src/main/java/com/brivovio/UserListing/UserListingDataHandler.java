/*
 * Callbacks that deliver a page of users, a toolbar title and search results to a listing screen.
 */
package com.brivovio.UserListing;

import com.brivovio.Models.User;

import java.util.ArrayList;

public interface UserListingDataHandler {
    void usersReturnedFromApi(ArrayList<User> users);
    void returnTitleForActionBar(String title);
    void returnUsersFromSearch(ArrayList<User> users);
}
