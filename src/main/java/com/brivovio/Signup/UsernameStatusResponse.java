/*
 * Callback that receives whether a checked username already exists.
 */
package com.brivovio.Signup;

public interface UsernameStatusResponse {
    void usernameExists(Boolean status);
}
