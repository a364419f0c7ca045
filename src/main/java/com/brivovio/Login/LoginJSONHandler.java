/*
 * Callback that receives a user's JSON as an unparsed string.
 */
package com.brivovio.Login;

public interface LoginJSONHandler {
    void returnUserJSONString(String jsonString);
}
