/*
 * Four kinds of user list: followers, followings, search and liked.
 */
package com.brivovio.UserProfile;

public enum UserListingStates {
    followers,
    followings,
    search,
    likedListing,
}
