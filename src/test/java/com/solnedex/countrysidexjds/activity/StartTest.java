/*
 * Robolectric tests of the start screens. splashOpens checks that the splash is not finishing at
 * 2.5 seconds but is by 3 seconds, and returns the intent it started. The first launch goes to
 * WelcomeActivity and clears the welcome setting, which stays false for the later launch in the
 * same test, so that launch goes to MainActivity. A splash destroyed before its delay ends starts
 * nothing. The welcome screen opens MainActivity and finishes.
 */
package com.solnedex.countrysidexjds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solnedex.countrysidexjds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent splashOpens(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensWelcomeOnFirstLaunchThenMain() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is destroyed before its delay ends, so its pending start must be dropped:
        // nothing starts even after three seconds.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        Intent first = splashOpens(Robolectric.setupActivity(SplashActivity.class));
        assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());
        // getBoolean defaults to true, so false here means the first launch stored the flag.
        assertFalse(app.getBoolean(MyApplication.SETTING_WELCOME_NAME, true));

        Intent later = splashOpens(Robolectric.setupActivity(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void welcomeOpensMain() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.findViewById(R.id.btn_enter).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
