/*
 * Launch screen that sets the default font and portrait orientation, then sends the user on. With
 * a stored session it opens the main tabs, otherwise onboarding. It finishes itself in either
 * case.
 */
package com.brivovio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Database.AppDAO;
import com.brivovio.Onboarding.OnboardingActivity;
import com.brivovio.SharedPreferencesAccess.SharedPreferencesManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartUpActivity extends ODTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
              .setDefaultFontPath("fonts/Roboto-Regular.ttf")
              .setFontAttrId(R.attr.fontPath)
              .build());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_start_up);


        //check if there are user session details
        if (SharedPreferencesManager.checkIfAccessTokenExists(this) && SharedPreferencesManager.checkIfMainUserIdExists(this)) {
            // A stored token and user id are not enough on their own; the main user must also be
            // in the local database, or onboarding starts again.
            if (AppDAO.getInstance().checkIfMainUserExists(this))
                startMainTabViewActivity(getIntent().getExtras());
            else
                startOnboardingActivity();
        } else {

            startOnboardingActivity();

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void startMainTabViewActivity(Bundle extras) {

        Intent mainTabIntent = new Intent(this, TabViewPageControllerActivity.class);
        mainTabIntent.putExtra("hasSession", true);
        // Data from a Parse push that opened the app arrives under "com.parse.Data" and is passed
        // on as the "dataFromNotification" string.
        if (extras != null && extras.get("com.parse.Data") != null) {
            mainTabIntent.putExtra("dataFromNotification", extras.getString("com.parse.Data"));
        }
        startActivity(mainTabIntent);
        // Finishing here keeps the back button from returning to the start-up screen.
        finish();

    }

    private void startOnboardingActivity() {
        Intent onboardingIntent = new Intent(this, OnboardingActivity.class);
        startActivity(onboardingIntent);
        // Onboarding also replaces this activity, so it never stays on the back stack.
        finish();
    }

}
