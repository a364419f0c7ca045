// Stand-in for the Facebook SDK 4 interface of this name, written for this project; not the vendor's code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * The stand-in LoginManager hands login results to the registered callback itself, so no
     * activity result belongs to it and this returns false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
