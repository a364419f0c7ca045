// Stand-in for the Facebook SDK 4 class of this name, written for this project; not the vendor's code.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
