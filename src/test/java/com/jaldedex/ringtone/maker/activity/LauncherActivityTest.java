/*
 * Robolectric test of the launch screen. It asks the backend stub for the ad configuration by
 * package name, shows a splash ad in its container, then starts MainActivity and finishes.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldedex.ringtone.maker.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Ad config from the backend, the ad SDK, the splash ad, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void fetchesTheAdConfigShowsTheSplashAndOpensMain() {
        Backend backend = Backend.start();
        backend.reset();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        boolean[] splashShown = {false};
        Intent[] next = {null};
        // The loop records at every poll whether the splash container has a child, not only at the
        // last one. It stops once an activity has been started.
        Wait.until(() -> {
            splashShown[0] |= activity.mSplashContainer.getChildCount() > 0;
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        Backend.Request request = backend.requests().stream()
                .filter(r -> r.path.equals("api/queryAdIdByPackage")).findFirst().get();
        // The ad request must carry the package name configured for the ad platform.
        assertEquals("com.jaldedex.ringtone.maker.tecent", request.params.get("packageName"));
        assertTrue(splashShown[0]);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
