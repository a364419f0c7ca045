/*
 * Callbacks reporting whether a requested username is already taken.
 */
package com.brivovio.Signup;

public interface CreateAccountManager {
    void usernameDoesNotExist();
    void usernameExists();
}
