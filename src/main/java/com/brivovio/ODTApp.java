package com.brivovio;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

/**
 * The application. It holds the google analytics tracker, sets up Parse for the push receiver and
 * notes when the app goes to the background.
 */
public class ODTApp extends Application {

    public static String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    public static String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    public static String ANALYTICS_TRACKING_ID = "YOUR_ANALYTICS_TRACKING_ID";

    /**
     * Becomes true when no screen of the app is started any more. The discover tab reads and resets it.
     */
    public boolean wasBackgrounded;

    private Tracker mTracker;
    private int mStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
                if (mStartedActivities == 0)
                    wasBackgrounded = true;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Gets the default tracker of this application, made on first use
     *
     * @return the tracker
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
        return mTracker;
    }
}
