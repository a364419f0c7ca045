/*
 * A Switch subclass that adds a package-visible notificationType string. Its three constructors
 * only forward to Switch, so it can be created in code or inflated from XML.
 */
package com.brivovio.UserProfile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ODTNotificationSwitch extends Switch {

    String notificationType;

    public ODTNotificationSwitch(Context context) {
        super(context);
    }

    public ODTNotificationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ODTNotificationSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
