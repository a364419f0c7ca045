package com.brivovio;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.parse.ParseReset;

import java.lang.reflect.Field;

/**
 * The application under Robolectric. Robolectric makes a new one for each test in the same process:
 * Parse, which the app sets up once a process, is reset before the app sets it up again. And it gives
 * each screen's resources the JVM's class loader, where Android gives the app's, so that the framework
 * drawables that name a class (a ProgressBar's) would load a second copy of the framework: each screen
 * gets the app's class loader back.
 */
public class TestODTApp extends ODTApp {

    @Override
    public void onCreate() {
        ParseReset.reset();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    Field classLoader = Resources.class.getDeclaredField("mClassLoader");
                    classLoader.setAccessible(true);
                    classLoader.set(activity.getResources(), getClassLoader());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
