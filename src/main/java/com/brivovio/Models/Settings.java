package com.brivovio.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A user's settings. pushNotifications is the comma-joined list of notification types, e.g.
 * "likes, comments".
 */
public class Settings {

    @SerializedName("push_notifications")
    private String pushNotifications;

    public Settings() {
    }

    public Settings(String pushNotifications) {
        this.pushNotifications = pushNotifications;
    }

    public String getPushNotifications() {
        return pushNotifications;
    }
}
