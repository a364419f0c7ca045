package com.brivovio.AppPageViewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.brivovio.AnalyticsManager;
import com.brivovio.AppConstants.AppConstants;
import com.brivovio.Database.QueryStringBuilder;
import com.brivovio.Models.Photo;
import com.brivovio.Models.Task;
import com.brivovio.Models.User;
import com.brivovio.ODTApp;
import com.brivovio.PhotoListing.PhotoLinearListActivity;
import com.brivovio.R;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;
import com.brivovio.TaskOverview.TaskOverviewActivity;
import com.brivovio.UserProfile.UserProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main tabbed screen. It hosts the five-page pager, acts on notification launch data and
 * toasts photo upload broadcasts. It is its own NotificationHandler, which the presenter's cast
 * relies on.
 */
public class TabViewPageControllerActivity extends ODTActivity implements NotificationHandler {

    /**
     * Tag string for the intent jsonified notification
     */
    public static final String INTENT_DATA_FROM_NOTIFICATION = "dataFromNotification";

    /**
     * Tag string for the intent has session
     */
    public static final String INTENT_HAS_SESSION = "hasSession";

    //The view pager
    private ViewPager mViewPager;

    //Toggled every time a notification is handled
    private Boolean hasStarted = false;


    //The presenter for this activity
    private TabViewPagePresenter mPresenter;

    //
    ///The receiver which will wait for the photo to be published, and show a toast
    //


    private  BroadcastReceiver mPhotoUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             Toast.makeText(TabViewPageControllerActivity.this, "Your photo successfully uploaded!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shows the text of the "photoUploadError" extra. An intent with no extras shows nothing.
     */
    private  BroadcastReceiver mPhotoUploadErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Toast.makeText(TabViewPageControllerActivity.this, extras.getString("photoUploadError"), Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so no configuration change recreates the pager while it is
        // in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_tab_view_page_controller);

        //Methods to set up everything
        mPresenter = new TabViewPagePresenter(this);
        // The presenter is created first because handleNotification below calls it. The pager must
        // exist before setUpTabLayout, because that method's initial tab selection moves
        // mViewPager.
        setUpViewPager();
        setUpTabLayout();


        //The notification values and the call for the pop up dialog here
        Bundle extras = getIntent().getExtras();

        //The extras should not be empty
        if (extras != null) {

            //if they have a session, I also want to show the pop up here, to see if they want to have a review
            if (!SharedPreferencesManager.getShownReviewDialog(this) && extras.getBoolean(INTENT_HAS_SESSION, false)) {
                // Shown at most once. It only appears when the launch intent says a session
                // exists, and the preference flag is set straight after showing it.
                PopUpActivity popUpActivity = new PopUpActivity(this);
                popUpActivity.show();

                //Now I have shown the dialog so that I wont again
                SharedPreferencesManager.setShownReviewDialog(true, this);

            }

            //If the data from the notification actually exists
            if (extras.get(INTENT_DATA_FROM_NOTIFICATION) != null) {
                // get() is used for the check, so a key present with a null value is skipped like
                // a missing one.
                String notificationData = extras.getString(INTENT_DATA_FROM_NOTIFICATION);

                //Handle the notification actions
                handleNotification(notificationData);

            }
        }


        //Register the receivers so that we are now listening to the photo upload broadcast messages
        LocalBroadcastManager.getInstance(this).registerReceiver(mPhotoUploadReceiver, new IntentFilter(AppConstants.BROADCAST_PHOTO_PUBLISHED));
        // Both receivers use the local broadcast manager, so only senders in this process using
        // these action strings reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPhotoUploadErrorReceiver, new IntentFilter(AppConstants.BROADCAST_PHOTO_UPLOAD_TIMEOUT));

    }

    @Override
    protected void onDestroy() {
        //Stop listening once this screen is gone
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhotoUploadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhotoUploadErrorReceiver);
        super.onDestroy();
    }

    /**
     * A method which handles all the types of notification, depending on the type
     * @param notificationData
     */
    private void handleNotification(String notificationData) {

        //Analytics for when opening the app from the notif
        AnalyticsManager.getInstance().sendEvent("A-Notification", "Opened Notification", (ODTApp) getApplication());


        // Expects JSON with an "extra" object holding "event_id" and "subject_type". A missing or
        // null key does nothing, and malformed JSON is only logged.
        try {

            hasStarted = !hasStarted;
            JSONObject responseObj = new JSONObject(notificationData);

            if (!responseObj.isNull("extra")) {
                JSONObject extra =  responseObj.getJSONObject("extra");

                if(!extra.isNull("event_id") && !extra.isNull("subject_type")) {
                      String subjectType =  extra.getString("subject_type");
                      String eventId = extra.getString("event_id");

                    // These four types need an event fetch to learn what to open. "Task" opens
                    // directly. Any other type is ignored.
                    if (subjectType.equals("Comment") || subjectType.equals("Mention") || subjectType.equals("User") || subjectType.equals("Photo")) {
                        //Fetch the event to find out what to show
                        mPresenter.getEventForNotification(eventId, this);

                    } else if (subjectType.equals("Task")) {
                        Intent taskIntent = new Intent(this, TaskOverviewActivity.class);
                        // For Task notifications the event id is used as the task id.
                        taskIntent.putExtra(TaskOverviewActivity.INTENT_TASK_ID, eventId);
                        startActivity(taskIntent);
                    }
                }

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void setUpViewPager() {

        //The view pager
        mViewPager = (ViewPager) findViewById(R.id.mainViewPager);
        // Five pages with an offscreen limit of 4 keeps every page's view once created, so
        // switching tabs never rebuilds a page.
        MainViewPageAdapter adapter = new MainViewPageAdapter(getSupportFragmentManager());

        //We set the adapter for the view page
        mViewPager.setAdapter(adapter);

        //The offScreenRange means how many pages can be loaded without reloading them
        mViewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any layout is inflated, lets the Calligraphy fonts apply to every
        // view of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Method to set up the tab layout in the activity
     */
    private void setUpTabLayout() {

        //The tab layout
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.mainTabLayout);
        // Tab order must match the MainViewPageAdapter positions: feed, browse, add, activity,
        // profile. Tab 1 is selected at the end, so the screen opens on the discover page.
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tabbar_feed)));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tabbar_browse)));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tabbar_add)));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tabbar_activity)));
        tabLayout.addTab(tabLayout.newTab().setIcon(getResources().getDrawable(R.drawable.tabbar_profile)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //We set the listeners for the TabLayout
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //I update the view page controller location here
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // We set the pageChangeListener on the ViewPager
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Selecting a tab moves the pager, which calls back here for the same tab. select() on
            // an already selected tab only reaches onTabReselected, which does nothing, so the two
            // listeners don't loop.
            @Override
            public void onPageSelected(int position) {

                //Keep the selected tab in sync with the current page
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //We select the second tab on the layout
        tabLayout.getTabAt(1).select();
    }

    /**
     * Opens a listing queried for this single photo id, marked as coming from a notification.
     */
    @Override
    public void showPhoto(Photo photo) {

        //Open the photo listing for the notified photo
        Intent intent = new Intent(this, PhotoLinearListActivity.class);

        //we have a query string selected, so
        String queryString = QueryStringBuilder.selectPhotoById(photo.getId());
        intent.putExtra(PhotoLinearListActivity.INTENT_FROM_NOTIFICATION, true);
        intent.putExtra(PhotoLinearListActivity.QUERY_STRING_FOR_LISTING, queryString);
        intent.putExtra(PhotoLinearListActivity.INTENT_SELECTED_PHOTO_ID, photo.getId());

        //We start the activity for this
        startActivity(intent);


    }

    @Override
    public void showUserProfile(User user) {

        //we show the profile for the user
        Intent intent = new Intent(this, UserProfileActivity.class);
        // The "user" key must match the key UserProfileActivity reads.
        intent.putExtra("user",user);
        startActivity(intent);

    }

    @Override
    public void showTask(Task task) {

        //we show the task for the task
        Intent intent = new Intent(this, TaskOverviewActivity.class);
        intent.putExtra(TaskOverviewActivity.INTENT_TASK, task);
        startActivity(intent);

    }

    @Override
    public void showActivityView() {

        //we just select the tab
        mViewPager.setCurrentItem(3);

    }
}
