/*
 * Callback for the outcome of a username reminder or password reset request, carrying no details.
 */
package com.brivovio.Login;

public interface ForgotPasswordInterface {
    void onSuccess();
    void onFailure();
}
