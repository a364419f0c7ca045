/*
 * Callbacks a user row sends out: select, follow or unfollow a user.
 */
package com.brivovio.UserListing;

import com.brivovio.Models.User;

public interface UserSelectionManager {
    void didSelectUser(User user);
    void followUser(User user);
    void unfollowUser(User user);
}
