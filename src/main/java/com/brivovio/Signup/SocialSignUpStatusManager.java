/*
 * Callbacks that social login managers use to hand a built User, or a finished post request, back
 * to the screen; SignUpMethodActivity implements them.
 */
package com.brivovio.Signup;

import com.brivovio.Models.User;

public interface SocialSignUpStatusManager {
    void didReturnFromFacebookAuthentication(User user);
    void didReturnFromTwitterAuthentication(User user);
    void didReturnFromFacebookPostRequest();
}
