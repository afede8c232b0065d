package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.jaldedex.ringtone.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the consent dialog on the first start. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void agreeingOpensTheLauncherAndTheNextStartAsksNoMore() {
        StartActivity first = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        ShadowDialog.reset();
        StartActivity second = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningLeaves() {
        StartActivity activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
