package com.brivovio.AppPageViewer;

import android.support.v7.app.AppCompatActivity;

import com.brivovio.AnalyticsManager;
import com.brivovio.ODTApp;

/**
 * The base of every screen. It sends the screen views to google analytics through AnalyticsManager.
 */
public class ODTActivity extends AppCompatActivity {

    /**
     * Sends a screen view for this screen
     *
     * @param screenName the name of the screen to send
     */
    public void registerAnalyticsView(String screenName) {
        AnalyticsManager.getInstance().sendScreenView(screenName, (ODTApp) getApplication());
    }

    /**
     * Runs the operation on the main thread, so it can be called from background callbacks.
     *
     * @param operation the operation to run
     */
    public void runOperationOnMainThread(Runnable operation) {
        runOnUiThread(operation);
    }
}
