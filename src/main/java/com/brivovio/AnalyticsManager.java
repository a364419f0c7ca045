package com.brivovio;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This singleton class manages sending google analytics events. It uses ODTApp's default tracker
 */
public class AnalyticsManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AnalyticsManager ourInstance = new AnalyticsManager();
    private Tracker mTracker;

    public static AnalyticsManager getInstance() {
        return ourInstance;
    }

    private AnalyticsManager() {
    }

    /**
     * Sends a screen view to google analytics to keep track of when a user visit a screen
     *
     * @param screenName The name of the screen to send
     * @param application The application instance where the tracker lives
     */
    public void sendScreenView(String screenName, ODTApp application) {
        if (mTracker == null)
            mTracker = application.getDefaultTracker();
        mTracker = application.getDefaultTracker();
        // The screen name stays set on the shared tracker, so it must be set before the hit is
        // built and sent.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event to Google analytics
     *
     * @param categoryName the category of the event (trying to comment, or voting, or viewing something)
     * @param actionName the action of the event (to differentiate anything within the category)
     * @param application The application instance where the tracker lives
     */
    public void sendEvent(String categoryName, String actionName, ODTApp application) {
        // The tracker is fetched on first use because the private constructor has no application
        // to read it from.
        if (mTracker == null)
            mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder()
              .setCategory(categoryName)
              .setAction(actionName)
              .build());
    }
}
