/*
 * Shows a portrait onboarding screen with login and sign-up buttons and a rotating image. A shared
 * single-thread scheduler runs a task every four seconds. Each tick posts work to the UI thread,
 * where Picasso loads the next of eight drawables and uses the current one as the placeholder.
 * onPause clears isRunning, so later ticks skip the image change, and onDestroy cancels the
 * repeating task.
 */
package com.brivovio.Onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brivovio.AppPageViewer.ODTActivity;
import com.brivovio.Login.LoginActivity;
import com.brivovio.R;
import com.brivovio.Signup.SignUpMethodActivity;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OnboardingActivity extends ODTActivity {

    /**
     * Read and advanced only inside the Runnable posted to the UI thread, so only the UI thread
     * updates it.
     */
    int index = 0;
    Boolean isRunning = true;
    /**
     * Static, so one scheduler thread is shared by every instance and outlives any single
     * activity. Each onCreate adds another repeating task to it, and onDestroy cancels it.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> animationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setUpNavigationButtons();
        startAnimationTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a tick that is already running finish but stops any later ones. The
        // field is set in onCreate through startAnimationTask.
        animationTask.cancel(false);
    }

    private void startAnimationTask() {
        // The first tick comes after four seconds and the rest follow every four seconds, on the
        // shared worker thread.
        animationTask = worker.scheduleAtFixedRate(task, 4, 4, TimeUnit.SECONDS);
    }

    private Runnable task = new Runnable(){
        @Override
        public void run(){
                animateImageView();
        }
    };

    private void animateImageView() {
        if (isRunning){
            final ImageView onboardingImageView = (ImageView) findViewById(R.id.onboardingImageView);
            final int images[] = {R.drawable.ob_upside_down, R.drawable.ob_freeze, R.drawable.ob_pantones, R.drawable.ob_storyportrait, R.drawable.ob_tenebrism, R.drawable.ob_photo_inception, R.drawable.ob_focus_is_overrated, R.drawable.ob_look_up};
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example with eight images: at index 0 it shows images[0] as placeholder and
                    // loads images[1], then index becomes 1. At index 7 it loads images[0] over
                    // images[7], and index goes to -1 and then back to 0, so the cycle wraps.
                    int placeHolderIndex = index;
                    int newIndex = index + 1;
                    if (index >= images.length -1){
                        newIndex = 0;
                        placeHolderIndex = images.length -1;
                        index = -1;
                    }
                    Picasso.with(OnboardingActivity.this).load(images[newIndex]).placeholder(images[placeHolderIndex]).into(onboardingImageView);
                    index++;
                }
            });
        }
    }

    private void setUpNavigationButtons(){
        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(OnboardingActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        });
        // The button with id signInButton starts SignUpMethodActivity.
        Button signUpButton = (Button) findViewById(R.id.signInButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnboardingActivity.this, SignUpMethodActivity.class);
                startActivity(intent);
            }
        });
    }
}
