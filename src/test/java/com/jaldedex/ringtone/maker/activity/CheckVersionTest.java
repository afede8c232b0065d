/*
 * Robolectric tests for the version check that MainActivity runs at start against the backend
 * stub. When the backend reports a newer version, the app starts UpdateAppActivity. That screen's
 * dialog shows the app name with the version and the release note, and its positive button fires
 * an ACTION_VIEW intent to the backend's download address. With the stub's default version, no
 * update screen is started.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.jaldedex.ringtone.maker.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import ui.UpdateAppActivity;

/** The version check at the main screen's start. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWhoseButtonOpensTheDownload() {
        // 2.1.10 is newer than 2.1.7 part by part, though not as text
        backend.setLatestVersion("2.1.10", "修复了一些问题");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-element array lets the polling lambda hand out the intent it found.
        Intent[] started = {null};
        Wait.until(() -> (started[0] = nextUpdateScreen()) != null);

        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, started[0]).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("铃声制作 2.1.10", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18766/download/app.apk", download.getDataString());
    }

    @Test
    public void theSameVersionShowsNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> backend.requests().stream().anyMatch(r -> r.path.equals("api/appIsRenew")));
        // After the request is seen, the test waits another 1.5 s, so that a late reply would have
        // had time to start the update screen before the check.
        long end = System.currentTimeMillis() + 1500;
        Wait.until(() -> System.currentTimeMillis() > end);
        assertNull(nextUpdateScreen());
    }

    /**
     * Drains the application's queue of started activities and returns the first update screen, or
     * null once the queue is empty. Any other activity in the queue is consumed and skipped, so
     * each call sees only starts made since the last call.
     */
    private static Intent nextUpdateScreen() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (UpdateAppActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
