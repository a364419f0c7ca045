/*
 * Checks where StartUpActivity sends the user. With no session it goes to onboarding and finishes
 * itself; after a login it goes to the main tabs with the hasSession extra set.
 */
package com.brivovio;

import android.app.Activity;
import android.content.Intent;

import com.brivovio.AppPageViewer.TabViewPageControllerActivity;
import com.brivovio.Onboarding.OnboardingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends JobTest {

    @Test
    public void withoutSessionLandsOnOnboarding() throws Exception {
        Activity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        follow(startUp, OnboardingActivity.class);
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void storedSessionResumesInMainTabs() throws Exception {
        // The login happens before StartUpActivity is built, so it finds a session at creation.
        logIn("tester", "password1");
        Activity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent next = nextStarted(startUp);
        assertEquals(TabViewPageControllerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasSession", false));
    }
}
