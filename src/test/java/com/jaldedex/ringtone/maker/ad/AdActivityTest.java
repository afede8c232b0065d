/*
 * Checks the ad banner under Robolectric against the local Backend, starting the way a user does:
 * launcher first, then the main screen, then RecordActivity through the record button. The first
 * test shows that a banner on the main screen keeps a RecordActivity opened right after it
 * bannerless until AdActivity.lastAdShownTime is one adInterval old. The second test shows that
 * the backend's ads-closed answer stops both the splash and the banner, and that
 * AdConfig2.bannerEnabled alone stops the banner. AdConfig2's flags and lastAdShownTime are static
 * and outlive a test, so tearDown puts them back.
 */
package com.jaldedex.ringtone.maker.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.activity.LauncherActivity;
import com.jaldedex.ringtone.maker.activity.MainActivity;
import com.jaldedex.ringtone.maker.activity.RecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ad.AdConfig2;
import backend.Backend;

/** The banner on AdActivity screens, and the switches that turn the ads off. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Clears whatever an earlier test left on the shared backend, such as the ads-closed
        // setting.
        backend.reset();
    }

    @After
    public void tearDown() {
        // Without these resets, a test that turns ads off would leave the next test's launcher
        // with ads closed and a recent banner time.
        AdConfig2.adClosed = false;
        AdConfig2.bannerEnabled = true;
        AdConfig2.skipSplash = false;
        AdActivity.lastAdShownTime = 0;
    }

    @Test
    public void adScreensGetTheBannerAtMostOnceInTwoMinutes() {
        // The splash flag is not checked here, so a throwaway array takes it.
        MainActivity main = launchIntoMain(new boolean[1]);
        Wait.until(() -> hasBanner(main));

        RecordActivity record = openRecord(main);
        // The main screen's banner has just set lastAdShownTime, so this screen falls inside the
        // interval and gets no banner.
        assertFalse(hasBanner(record));

        // two minutes on (System.currentTimeMillis is the wall clock here)
        AdActivity.lastAdShownTime -= AdActivity.adInterval;
        RecordActivity later = openRecord(main);
        Wait.until(() -> hasBanner(later));
    }

    @Test
    public void adConfig2SwitchesTurnTheSplashAndTheBannerOff() {
        // Set before the launcher runs, because the launcher reads the ad config on start.
        backend.setAdsClosed(true);
        boolean[] splashShown = {false};
        MainActivity main = launchIntoMain(splashShown);
        assertTrue(AdConfig2.adClosed);
        assertFalse(splashShown[0]);
        assertFalse(hasBanner(main));

        // adClosed is cleared so that bannerEnabled is the only switch left off.
        AdConfig2.adClosed = false;
        AdConfig2.bannerEnabled = false;
        assertFalse(hasBanner(openRecord(main)));
    }

    /** Start as the user does: the launcher (ad config, ad SDK, splash), then the main screen. */
    private static MainActivity launchIntoMain(boolean[] splashShown) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = {null};
        Wait.until(() -> {
            // The |= keeps the flag true once any poll saw a splash child, even if the splash is
            // gone by the time the next activity starts.
            splashShown[0] |= launcher.mSplashContainer.getChildCount() > 0;
            next[0] = shadowOf(launcher).getNextStartedActivity();
            return next[0] != null;
        });
        // The main screen is built from the very intent the launcher fired, so it carries any
        // extras the launcher set.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** The main screen's record button, as a user taps it. */
    private static RecordActivity openRecord(MainActivity main) {
        findText(main.getWindow().getDecorView(), "录音").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        // Runs the work RecordActivity posted during setup, which is where the banner decision
        // happens.
        shadowOf(Looper.getMainLooper()).idle();
        return record;
    }

    private static boolean hasBanner(Activity activity) {
        // Posted banner loads must run before the container is searched. Otherwise a banner that
        // is on its way would read as missing.
        shadowOf(Looper.getMainLooper()).idle();
        return findText(activity.findViewById(R.id.ad_fl_container), "广告") != null;
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose text matches exactly,
     * or null. contentEquals compares the CharSequence, so styled text still matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
