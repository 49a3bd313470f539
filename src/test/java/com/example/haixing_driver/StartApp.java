/*
 * Runs the launch path once and prints results instead of asserting them. It resets APP_STATUS,
 * takes the launcher class from the launch intent, and runs the looper until image_suffix is
 * stored. It then advances four more seconds and prints the stored agreement value, whether the
 * screen is finishing and which activity it started next.
 */
package com.example.haixing_driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.haixing_driver.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (left out of the test run): starts the server stand-in, launches the
 * manifest's launcher activity in Robolectric and runs its main looper, printing what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        App.Companion.setAPP_STATUS(0);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("server stand-in at " + server.baseUrl() + "; launching " + launcher.getName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idleUntil(() -> !App.get("image_suffix", "").isEmpty());
        System.out.println("image_suffix = " + App.get("image_suffix", ""));
        // Four seconds runs past the launch fade, so a popup or the next screen is in place before
        // the printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("user_aggrement = " + App.get("user_aggrement", -1) + ", finishing = " + activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Prints null when nothing was started, as when the agreement popup is still waiting for
        // an answer.
        System.out.println("next screen: " + (next == null ? null : next.getComponent().getClassName()));
    }
}
