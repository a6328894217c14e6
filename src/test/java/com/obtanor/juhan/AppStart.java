/*
 * Drives the launcher path by hand as a run to watch, not a check; it asserts nothing. It starts a
 * StandInServer on ports taken from system properties, builds the splash screen, then loops: it
 * idles the main looper, steps through the intro pages, and follows each started activity by
 * building it in turn. The screen variable is replaced each time, so only the newest activity's
 * started intents are read.
 */
package com.obtanor.juhan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtanor.juhan.activity.SplashActivity;
import com.obtanor.juhan.activity.intro.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;

import server.StandInServer;

/**
 * Starts the backend stand-in (unless one already listens on its port), then the app as its host
 * does (the Application App, then the launcher SplashActivity) under Robolectric, and prints each
 * screen it reaches; on the intro pages it pages forward and taps finish, as a person would. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try {
            // Defaults are HTTP 8080 and UDP 9099 unless juhan.server.port or juhan.udp.port is
            // set.
            new StandInServer().start(Integer.parseInt(System.getProperty("juhan.server.port", "8080")),
                    Integer.parseInt(System.getProperty("juhan.udp.port", "9099")));
        } catch (BindException e) {
            System.out.println("Using the backend already running: " + e.getMessage());
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Started " + screen.getClass().getName());
        // 500 rounds with a 10 ms sleep give background threads about five seconds in all, and the
        // loop never ends early, even after the last screen.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            if (screen instanceof WelcomeActivity) {
                View next = screen.findViewById(R.id.imageButtonNext);
                View finish = screen.findViewById(R.id.buttonFinish);
                // Next is clicked while it is visible; once it hides on the last page, finish is
                // clicked only if enabled, so a page that is not ready is simply tried again next
                // round.
                if (next.getVisibility() == View.VISIBLE) {
                    next.performClick();
                } else if (finish.isEnabled()) {
                    finish.performClick();
                }
            }
            Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
            // An intent with no component is an implicit one, such as a permission request, which
            // cannot be built as an activity, so it is only printed.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Asked the system: " + intent.getAction());
            } else if (intent != null) {
                // asSubclass throws ClassCastException if the named component is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("Reached " + screen.getClass().getName());
            }
        }
    }
}
