/*
 * Robolectric tests of the consent dialog that StartActivity shows on a first start. A link in the
 * policy text opens PrivacyActivity, agree starts LauncherActivity and finishes the screen, and
 * disagree finishes the screen without starting anything. Each screen is built with setup() and
 * the main looper is then idled, so work the activity posted, such as showing the dialog, has run
 * before the asserts. After agreeing, a second StartActivity in the same test shows no dialog and
 * goes straight to the launcher.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jaldedex.ringtone.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The consent dialog on the first start. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity start() {
        return started(Robolectric.buildActivity(StartActivity.class).setup());
    }

    /**
     * Idles the main looper before handing back the activity, so a dialog posted during setup is
     * already showing. It takes the controller rather than building one, so a test can keep the
     * controller for later lifecycle steps.
     */
    private static StartActivity started(ActivityController<StartActivity> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aPolicyLinkThenAgreeingOpensTheLauncherAndTheNextStartAsksNoMore() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity first = started(controller);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        // Fires the first ClickableSpan in the policy text, which is the link, as a tap on that
        // TextView would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // back from the policy page: still one dialog, and one tap on agree goes on
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // The agree tap goes to the dialog object caught before the policy page, which must still
        // be the live one.
        dialog.findViewById(R.id.tv_privacy_agree).performClick();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Clears Robolectric's record of dialogs, so a null latest dialog after the second start
        // means that start showed none. Without the reset, the first dialog would still be
        // reported as the latest.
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
