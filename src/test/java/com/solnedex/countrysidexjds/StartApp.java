/*
 * Drives the app's start screens under Robolectric and prints, for each screen, its visible texts
 * and web page. open turns an explicit intent into a fully set-up activity and passes that
 * activity's window tree to describe. start opens the launcher activity and lets the main looper
 * run for three seconds so the splash starts its next screen, then opens that screen. If that
 * screen has the enter button, start clicks it and opens the screen that follows.
 */
package com.solnedex.countrysidexjds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (see README): launches the app under Robolectric as a launcher would, waits
 * out the splash, goes on from the welcome screen and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Both the launch intent and the intents the screens start name an explicit component,
        // whose class is loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist before they
        // are described.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        describe(screen.getWindow().getDecorView(), shown);
        System.out.println("== " + type.getSimpleName() + ":" + shown);
        return screen;
    }

    /**
     * Appends one bracketed entry per visible text or web view, depth first; a view that is not
     * VISIBLE is skipped along with all of its children.
     */
    private static void describe(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is tested first because it is itself a ViewGroup; otherwise describe would walk
        // its children instead of reporting its page.
        if (view instanceof WebView) {
            shown.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        } else if (view instanceof TextView) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // StartTest shows the splash finishing between 2.5 and 3 seconds, so three seconds is
        // enough for it to start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen = open(shadowOf(screen).getNextStartedActivity());
        View goOn = screen.findViewById(R.id.btn_enter);
        // The button is absent when the splash went straight to MainActivity, and then there is no
        // further screen to open.
        if (goOn != null) {
            goOn.performClick();
            open(shadowOf(screen).getNextStartedActivity());
        }
    }
}
