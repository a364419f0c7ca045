/*
 * Receives the final login outcome from LoginPresenter, with a message on failure.
 */
package com.brivovio.Login;

public interface LoginHandler {
    void successfulLogin();
    void loginNotSuccessful(String errorMessage);
}
