/*
 * Callback for a user lookup: either the found user or none.
 */
package com.brivovio.UserProfile;

import com.brivovio.Models.User;

public interface UserReturner {

    void userReturnedFromApi(User user);

    void noUserFound();

}
