// Stand-in for the Facebook SDK 4 class of this name, written for this project; not the vendor's code.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Nothing to set up: the stand-in keeps its state in LoginManager and AccessToken. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
