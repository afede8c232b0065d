/*
 * Opens SpeedActivity through ToolAudio with a six-second 440 Hz tone, with storage granted and no
 * user signed in. It then fires the first player's prepared listener, so the screen is ready
 * before each test. The tests move the speed and tone seek bars and save, reading the written
 * file's length and pitch back through ToolAudio. tearDown calls Pick.closeAll to close the
 * screens a test opened.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.widget.SeekBar;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;

/** Speed and tone. */
@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {
    private SpeedActivity speed;
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        players = FfmpegFiles.capturePlayers();
        MediaModel model = ToolAudio.tone("speed.mp3", 440, 6);
        // The second argument starts SpeedActivity from the caller ToolAudio supplies, and
        // ToolAudio returns the screen that start opens.
        speed = ToolAudio.open(SpeedActivity.class, c -> SpeedActivity.Companion.start(c, model));
        // Only the one player for the picked file exists here, so index 0 is the preview player.
        shadowOf(players.get(0)).invokePreparedListener();
    }

    @After
    public void tearDown() {
        Pick.closeAll();
    }

    @Test
    public void saveWritesTheTempoAndPitchTheSlidersShow() {
        TestUsers.signInVip("speed-user");
        ((SeekBar) speed.findViewById(R.id.sbSpeed)).setProgress(3);
        ((SeekBar) speed.findViewById(R.id.sbTone)).setProgress(-5);
        assertEquals("音速：x1.5", text(R.id.tvSpeed));
        assertEquals("音调：-5.0", text(R.id.tvTone));

        String out = ToolAudio.save(speed, R.id.tvSave);
        assertTrue(out.endsWith(".mp3"));
        // Six seconds played at 1.5 times the speed last 6 / 1.5 = 4 s, within 0.1 s.
        assertEquals(6 / 1.5, ToolAudio.seconds(out), 0.1);
        // five semitones down: 440 Hz becomes 329.6 Hz
        assertEquals(329.6, ToolAudio.hz(out, 1, 3), 4);
    }

    /** Each speed step applies (atempo) the factor its label shows; with nothing changed nothing is saved. */
    @Test
    public void speedStepsApplyTheirLabelAndAnUnchangedSaveWritesNothing() {
        SeekBar bar = speed.findViewById(R.id.sbSpeed);
        // Every step from 1 to the maximum is checked: the number after the label's prefix must
        // equal that step's entry in getSpeedOptions exactly.
        for (int step = 1; step <= bar.getMax(); step++) {
            bar.setProgress(step);
            double shown = Double.parseDouble(text(R.id.tvSpeed).substring("音速：x".length()));
            assertEquals(shown, ((Number) speed.getSpeedOptions().get(step)).doubleValue(), 0);
        }
        // With the speed back at step 0 and the tone untouched, saving shows the no-change
        // message, starts nothing and writes no file.
        bar.setProgress(0);
        speed.findViewById(R.id.tvSave).performClick();
        assertTrue(FfmpegFiles.dialogSaid("未改变，无需保存"));
        assertNull(shadowOf(speed).getNextStartedActivity());
        assertEquals(0, FfmpegFiles.outputs().length);
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        // Pick::closeAll is the close action, so closing the screen must release the preview
        // player.
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(speed, players.get(0), R.id.ivMusicPlay, Pick::closeAll);
    }

    private String text(int id) {
        return ((TextView) speed.findViewById(id)).getText().toString();
    }
}
