/*
 * Robolectric tests for the fade screen, opened through its own start method on a 9 s 440 Hz tone.
 * The steppers set the fade-in and fade-out seconds, each capped at a third of the selected range.
 * The save test measures the mean level at points in the output to find where the fades begin and
 * end. The other tests check the preview player's pause and release, and the sign-in gate on
 * saving.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** Fade in and out over a range; started only by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class FadeActivityTest {
    private MediaModel model;
    private FadeActivity fade;
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        players = FfmpegFiles.capturePlayers();
        model = ToolAudio.tone("fade.mp3", 440, 9);
        fade = ToolAudio.open(FadeActivity.class, c -> FadeActivity.Companion.start(c, model));
        shadowOf(players.get(0)).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Pick.closeAll();
    }

    @Test
    public void saveWritesTheClipWithItsFadesInside() {
        TestUsers.signInVip("fade-user");
        // Start handle 0→2500 leaves 2.5–9 s, so the clip is 6.5 s long.
        drag(0, 2500);
        click(R.id.qib_add_in, 2);
        click(R.id.qib_add_out, 1);
        assertEquals("2秒", text(R.id.tv_time_in_v));
        assertEquals("1秒", text(R.id.tv_time_out_v));

        String out = ToolAudio.save(fade, R.id.qib_save);
        assertEquals(6.5, ToolAudio.seconds(out), 0.1);
        // The reference level is taken from 2.5 s to 4.5 s, which lies between the 2 s fade-in and
        // the fade-out.
        double full = ToolAudio.meanDb(out, 2.5, 2);
        assertTrue("fade-in starts the clip", ToolAudio.meanDb(out, 0, 0.3) < full - 10);
        assertEquals("fade-in over by 2 s", full, ToolAudio.meanDb(out, 2.1, 0.4), 1);
        // The fade-out lasts 1 s, so it starts at 6.5 − 1 = 5.5 s, and 5.0–5.4 s is still full
        // level.
        assertEquals("fade-out from 5.5 s", full, ToolAudio.meanDb(out, 5.0, 0.4), 1);
        assertTrue("fade-out ends the clip", ToolAudio.meanDb(out, 6.2, 0.25) < full - 10);
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(fade, players.get(0), R.id.qib_play, Pick::closeAll);
    }

    /** Each stepper stops at a third of the range, a new range frees it; saving is gated. */
    @Test
    public void steppersKeepToTheirCapAndSaveSignedOutOpensSignIn() {
        // A third of the 9 s range is 3 s, so the third click reaches the cap and disables the
        // button.
        click(R.id.qib_add_in, 3);
        assertFalse(fade.findViewById(R.id.qib_add_in).isEnabled());
        assertEquals("3秒", text(R.id.tv_time_in_v));
        // End handle 9000→2500 leaves a 2.5 s range, whose third is under 1 s, so the fade-out
        // stepper can't take even one step.
        drag((int) model.getDuration(), 2500);
        assertFalse("under 3 s allows no fade", fade.findViewById(R.id.qib_add_out).isEnabled());
        // The end handle now at 2500 moves to 7000, making the range 0–7 s. The new range resets
        // fade-in to 0, and its third (about 2.33 s) caps fade-out at 2.
        drag(2500, 7000);
        assertEquals("0秒", text(R.id.tv_time_in_v));
        assertTrue(fade.findViewById(R.id.qib_add_in).isEnabled());
        click(R.id.qib_add_out, 2);
        assertFalse(fade.findViewById(R.id.qib_add_out).isEnabled());

        ToolAudio.saveSignedOut(fade, R.id.qib_save);
    }

    private void drag(int fromMs, int toMs) {
        FfmpegFiles.drag(fade.findViewById(R.id.crop_view), (int) model.getDuration(), fromMs, toMs);
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) fade.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) fade.findViewById(id)).getText().toString();
    }
}
