/*
 * Result of the token request: the access token, or a message.
 */
package com.brivovio.Login;

public interface LoginResponse {
    void onSuccess(String accessToken);
    void onFailure(String message);
}
