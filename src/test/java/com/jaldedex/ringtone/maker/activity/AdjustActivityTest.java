/*
 * Robolectric tests for the screen that re-encodes a picked audio clip at a chosen sample rate and
 * bit rate over a dragged range. setUp resets the backend stub, signs out and starts capturing
 * every MediaPlayer. It then builds a two-tone file and opens the screen through its own launcher.
 * The save test must sign in first, because the third test shows that a signed-out save opens
 * sign-in and writes nothing.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

/** Sample rate and bit rate over a range; started only by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class AdjustActivityTest {
    private MediaModel model;
    private AdjustActivity adjust;
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        // Capturing has to start before the screen opens, so that players.get(0) is the screen's
        // preview player.
        players = FfmpegFiles.capturePlayers();
        // 300 Hz for 2 s, then 600 Hz: the clip's tone tells where it starts
        model = ToolAudio.tone("adjust.mp3", 300, 2, 600, 4);
        adjust = ToolAudio.open(AdjustActivity.class, c -> AdjustActivity.Launcher.start(c, model));
        // The shadow player never prepares by itself, so its prepared listener is fired by hand,
        // and the looper idle then runs whatever the screen posted in response.
        shadowOf(players.get(0)).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        Pick.closeAll();
    }

    @Test
    public void saveWritesTheChosenRateAndBitRateOverTheRange() {
        TestUsers.signInVip("adjust-user");
        choose(R.id.qtv_ar, "11025");
        choose(R.id.qtv_ab, "32 kbit/s");
        assertEquals("11025", text(R.id.qtv_ar));
        assertEquals("32 kbit/s", text(R.id.qtv_ab));
        // The start handle moves from 0 to 2.5 s while the end handle stays at the file's end, so
        // the range begins 0.5 s after the tone switches from 300 Hz to 600 Hz.
        FfmpegFiles.drag(adjust.findViewById(R.id.cropView), (int) model.getDuration(), 0, 2500);
        assertEquals("00:03", text(R.id.tv_time2));

        String out = ToolAudio.save(adjust, R.id.btn_save);
        assertEquals("11025", ToolAudio.probe(out, "sample_rate"));
        // The list shows "32 kbit/s", but ffprobe reports the bit rate in bits per second, hence
        // 32000.
        assertEquals("32000", ToolAudio.probe(out, "bit_rate"));
        // 3.5 s is the 6 s tone (2 s plus 4 s) less the 2.5 s cut from its start.
        assertEquals(3.5, ToolAudio.seconds(out), 0.1);
        // A 600 Hz reading between 0.2 s and 0.8 s of the output proves the clip starts after the
        // switch point and not at the file's start.
        assertEquals(600, ToolAudio.hz(out, 0.2, 0.8), 5);
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(adjust, players.get(0), R.id.btn_play, Pick::closeAll);
    }

    @Test
    public void saveSignedOutOpensSignInAndWritesNothing() {
        ToolAudio.saveSignedOut(adjust, R.id.btn_save);
    }

    /** Picks a value in the bottom-sheet list the view opens, and confirms it. */
    private void choose(int id, String value) {
        // The click opens a dialog on the main looper, so the looper is idled before the latest
        // dialog is read.
        adjust.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ToolAudio.withText(sheet, value).performClick();
        // Picking the item alone is not enough; the value is only applied once the sheet's confirm
        // button is clicked.
        sheet.findViewById(R.id.dialog_save).performClick();
    }

    private String text(int id) {
        return ((TextView) adjust.findViewById(id)).getText().toString();
    }
}
