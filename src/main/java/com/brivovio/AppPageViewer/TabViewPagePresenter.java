/*
 * Turns a notification's event id into the screen to open. It fetches the event through
 * ActivityApiManager with the presenter's access token, parses the JSON into an Event, and calls
 * back into a NotificationHandler.
 */
package com.brivovio.AppPageViewer;

import android.content.Context;

import com.brivovio.APIManager.JSONReturner;
import com.brivovio.Activity.ActivityApiManager;
import com.brivovio.Models.Event;
import com.brivovio.ODTPresenter;

/**
 * Class to present the tab view page options
 */
public class TabViewPagePresenter extends ODTPresenter {

    private NotificationHandler mNotificationHandler;


    /**
     * The context must implement NotificationHandler, or the cast in this constructor throws
     * ClassCastException.
     */
    public TabViewPagePresenter(Context context) {
        super(context);

        //The notification handler
        mNotificationHandler = (NotificationHandler) context;
    }

    /**
     * The controller activity calls this for Comment, Mention, User and Photo subject types; the
     * result arrives asynchronously through the JSONReturner.
     */
    public void getEventForNotification(String eventId, Context context) {

        // Get the event from the ID
        new ActivityApiManager().getActivityIdFromId(getmAccessToken(), eventId, context, new JSONReturner() {
             @Override
             public void onSuccess(String jsonString) {
                   Event event = mJSONTransformer.eventFromJSONString(jsonString);
                   //The boolean var which will say if I have found and been able to show smth
                   Boolean notified = false;
                   // Fields are checked in a fixed order and only the first non-null one is acted
                   // on, so an event with both a photo and a user opens the photo.
                   if(event != null ) {
                       if(event.getPhoto()!= null) {
                           mNotificationHandler.showPhoto(event.getPhoto());
                           notified = true;
                       }
                       else if(event.getUser() != null) {
                           mNotificationHandler.showUserProfile(event.getUser());
                           notified = true;
                       }
                       else if(event.getComment() != null) {
                           // If a comment or mention has no photo, later branches such as the task
                           // are not tried, and the fallback below runs instead.
                           if (event.getComment().getPhoto() != null) {
                               mNotificationHandler.showPhoto(event.getComment().getPhoto());
                               notified = true;
                           }
                       }
                        else if(event.getMention() != null) {
                           if (event.getMention().getComment() != null) {
                               if (event.getMention().getComment().getPhoto() != null) {
                                   mNotificationHandler.showPhoto(event.getMention().getComment().getPhoto());
                                   notified = true;
                               }
                           }

                       }
                       else if(event.getTask() != null) {
                           mNotificationHandler.showTask(event.getTask());
                           notified = true;
                       }
                   }

                   //If for some reason I couldn't show the content looked for, show the activity tab
                   if (!notified) {
                       // Also covers an event that failed to parse, so the user lands on the
                       // activity tab.
                       mNotificationHandler.showActivityView();
                   }

             }

             // Failures are ignored, so on an error nothing is shown and the activity-tab fallback
             // does not run.
             @Override
             public void onFailure(String responseString) {

             }
         });

    }
}
