/*
 * Checks that submitting the feedback page shows the thanks toast and closes the page.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldedex.ringtone.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback page, started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Test
    public void submitThanksAndCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submit is clicked with no text entered, and still thanks and finishes.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
