package com.brivovio;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.parse.ParsePushBroadcastReceiver;

/**
 * This class is the broadcast receiver for any Parse push notifications that come to the app.
 * It is an extension of ParsePushBroadcastReceiver, which defines how to handle certain parts
 * of it, such as the icon.
 */
public class ODTParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {
    /**
     * Defines how to handle the associated small icon with a parse notification (the white icon at the top)
     *
     * @param context The context from which the notification comes
     * @param intent  The intent that created the notification
     * @return the small icon resource to be used.
     */
    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        // The same small icon is used on every API level.
        return R.drawable.notification_small;
    }

    /**
     * Defines how to handle the large icon on a Parse Notification item
     *
     * @param context The context that created the notification
     * @param intent  The intent that created the notification
     * @return the bitmap of the large icon
     */
    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        // From Lollipop on, dedicated notification artwork is used. Older versions fall back to
        // the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return BitmapFactory.decodeResource(context.getResources(),
                  R.mipmap.notification);
        } else {
            return BitmapFactory.decodeResource(context.getResources(),
                  R.mipmap.ic_launcher);
        }
    }

    /**
     * Builds the Parse Notification this broadcast is using and tints it on newer devices
     *
     * @param context The context of the notification
     * @param intent  The intent that created the notification
     * @return the notification parse is reacting to with this broadcast receiver
     */
    @Override
    protected Notification getNotification(Context context, Intent intent) {
        // Parse builds the base notification. Only its accent colour is changed here.
        Notification n = super.getNotification(context, intent);
        // Notification.color exists only from Lollipop, so older devices show the notification
        // untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            n.color = context.getResources().getColor(R.color.eyeFiOrange);
        }
        return n;
    }
}
