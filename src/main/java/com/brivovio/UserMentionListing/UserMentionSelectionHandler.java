/*
 * Callback for a tap on a user row in the mention list.
 */
package com.brivovio.UserMentionListing;

import com.brivovio.Models.User;

public interface UserMentionSelectionHandler {
    void didSelectUser(User user);
}
