/*
 * Shows seven notification switches, each tagged with a key string, and keeps the main user's
 * push-notification setting in sync with them. onCreate splits the stored comma-separated setting
 * and checks the switch for each key it finds. Each onPause joins the keys of the checked switches
 * with ", " and sends that string through the presenter. Splitting on "," and trimming each part
 * reads back the ", " form that onPause writes.
 */
package com.brivovio.UserProfile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.brivovio.AppPageViewer.NavBackActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Models.User;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import java.util.ArrayList;

public class ManageNotificationsActivity extends NavBackActivity {

    /**
     * These keys are used both to read the stored setting and to build the saved string, so
     * changing one affects both directions.
     */
    private static final String FEATURES = "features";
    private static final String FOLLOWERS = "followers";
    private static final String LIKES = "likes";
    private static final String COMMENTS = "comments";
    private static final String PUBLISHES = "publishes";
    private static final String MENTIONS = "mentions";
    private static final String DOD = "dotd";
    private ManageNotificationsActivityPresenter mPresenter;

    /**
     * The order of this list sets the order of the keys in the saved string.
     */
    private ArrayList<ODTNotificationSwitch> mSwitches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notifications);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackArrow("Managed Notifications", toolbar);
        mPresenter = new ManageNotificationsActivityPresenter(this);

        ODTNotificationSwitch featuredTrendingSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifIAmFeaturedTrendingSwitch);
        featuredTrendingSwitch .notificationType = FEATURES;
        ODTNotificationSwitch receiveOksSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifPhotoReceiveSwitch);
        receiveOksSwitch .notificationType = LIKES;
        ODTNotificationSwitch receiveCommentsSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifMyPhotoReceiveCommentsSwitch);
        receiveCommentsSwitch .notificationType = COMMENTS;
        ODTNotificationSwitch mentionedSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifMyIAmMentionedSwitch);
        mentionedSwitch .notificationType = MENTIONS;
        ODTNotificationSwitch followersSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifIGetFollowersSwitch);
        followersSwitch.notificationType = FOLLOWERS;
        ODTNotificationSwitch doesMyDoSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifSomeoneDoesMyDoSwitch);
        doesMyDoSwitch .notificationType = PUBLISHES;
        ODTNotificationSwitch dodSwitch = (ODTNotificationSwitch) findViewById(R.id.manageNotifDODSwitch);
        dodSwitch.notificationType = DOD;

        mSwitches.add(featuredTrendingSwitch);
        mSwitches.add(receiveOksSwitch);
        mSwitches.add(receiveCommentsSwitch);
        mSwitches.add(mentionedSwitch);
        mSwitches.add(followersSwitch);
        mSwitches.add(doesMyDoSwitch);
        mSwitches.add(dodSwitch);

        int mainUserId = SharedPreferencesManager.getMainUserId(this);
        // The settings come from the locally stored main user, found by the id kept in
        // SharedPreferences.
        User mainUser = AppDAO.getInstance().getMainUser(mainUserId, this);

        // With no settings or no push setting, every switch keeps its layout state.
        if (mainUser.getSettings() != null && mainUser.getSettings().getPushNotifications() != null) {
            String [] currentSettings = mainUser.getSettings().getPushNotifications().split(",");
            for (final String s : currentSettings) {
                // Trimming handles the space after each comma: "likes, comments" splits into
                // "likes" and " comments", and both match. Keys with no matching case are ignored.
                switch (s.trim()) {
                    case FEATURES: featuredTrendingSwitch.setChecked(true); break;
                    case MENTIONS: mentionedSwitch.setChecked(true); break;
                    case LIKES: receiveOksSwitch.setChecked(true); break;
                    case PUBLISHES: doesMyDoSwitch.setChecked(true); break;
                    case DOD: dodSwitch.setChecked(true); break;
                    case FOLLOWERS: followersSwitch.setChecked(true); break;
                    case COMMENTS: receiveCommentsSwitch.setChecked(true); break;
                }
            }
        }
    }

    /**
     * Saves on every pause, whether or not a switch changed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ArrayList<String> notifUpdateArray = new ArrayList<>();
        for (final ODTNotificationSwitch notifSwitch : mSwitches) {
            if (notifSwitch.isChecked()) {
                notifUpdateArray.add(notifSwitch.notificationType);
            }
        }
        // With features and likes checked this gives "features, likes"; with none checked it gives
        // an empty string, which is still sent.
        String notifUpdateString = TextUtils.join(", ", notifUpdateArray);
        mPresenter.updateNotificationSettings(notifUpdateString, this);
    }

}
