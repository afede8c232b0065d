/*
 * Robolectric tests of VoiceActivity. Each test makes sine inputs with ToolAudio.tone, opens the
 * screen through VoiceActivity.Companion.start, and fires the prepared listener of the first
 * captured player. Tapping an effect in the eight-item grid writes a WAV preview to the app's
 * cache and plays it. The tests check that each new preview deletes the last, that the saved file
 * carries the chosen effect (its pitch measured with ToolAudio.hz), and that an effect on a newly
 * picked file leaves the earlier input on disk.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import backend.Backend;

/** Voice change, each effect previewed, the chosen one saved. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {
    @After
    public void tearDown() {
        Pick.closeAll();
    }

    @Test
    public void everyEffectPreviewsAndSaveWritesTheChosenOne() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        TestUsers.signInVip("voice-user");
        // Collects players as they are created; index 0 is the screen's single player, which is
        // reused for every preview.
        List<MediaPlayer> players = FfmpegFiles.capturePlayers();
        // Lets the player report the real length of the previews the app writes, not only of the
        // inputs.
        ToolAudio.knowAllFiles();
        MediaModel model = ToolAudio.tone("voice.mp3", 440, 4);
        VoiceActivity voice = ToolAudio.open(VoiceActivity.class, c -> VoiceActivity.Companion.start(c, model));
        MediaPlayer player = players.get(0);
        shadowOf(player).invokePreparedListener();
        File cache = new File(App.getInstance().getCacheTempPath());

        RecyclerView grid = voice.findViewById(R.id.recyclerMusic);
        assertEquals("the effect list", 8, grid.getAdapter().getItemCount());
        File last = null;
        // Positions 1 to 7 are the effects; position 0 is the original item, the unchanged input.
        for (int i = 1; i < 8; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Wait.until(player::isPlaying);
            // Finds which cache file the player is playing; each one must be a WAV.
            File preview = ToolAudio.playing(player, cache);
            assertTrue(preview.getName().endsWith(".wav"));
            // Each new preview deletes the one before it.
            assertTrue("old preview removed", last == null || !last.exists());
            last = preview;
        }
        // Position 2 must be the 大叔 effect, whose pitch shift the save checks below.
        View uncle = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("大叔", ((TextView) uncle.findViewById(R.id.tv_text)).getText().toString());
        uncle.performClick();
        Wait.until(player::isPlaying);
        File preview = ToolAudio.playing(player, cache);

        String out = ToolAudio.save(voice, R.id.tvSave);
        assertTrue(out.endsWith(".wav"));
        // The effect keeps the 4 s length of the input within 0.1 s.
        assertEquals(4.0, ToolAudio.seconds(out), 0.1);
        // six semitones down: 440 Hz becomes 311 Hz
        assertEquals(311, ToolAudio.hz(out, 1, 3), 4);
        // Saving also deletes the last preview from the cache.
        assertFalse("preview removed", preview.exists());
    }

    /** The original item, then another file, then an effect: the first file stays. */
    @Test
    public void anEffectOnANewlyPickedFileKeepsTheFileBefore() {
        Backend.start().reset();
        List<MediaPlayer> players = FfmpegFiles.capturePlayers();
        ToolAudio.knowAllFiles();
        MediaModel first = ToolAudio.tone("voice-a.mp3", 440, 2);
        ToolAudio.tone("voice-b.mp3", 550, 2);
        VoiceActivity voice = ToolAudio.open(VoiceActivity.class, c -> VoiceActivity.Companion.start(c, first));
        MediaPlayer player = players.get(0);
        shadowOf(player).invokePreparedListener();
        RecyclerView grid = voice.findViewById(R.id.recyclerMusic);
        // Applies one effect and then returns to position 0, the original, before a new file is
        // picked.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Wait.until(player::isPlaying);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.until(player::isPlaying);

        // Opens the picker from the music view and answers it with voice-b.mp3.
        voice.findViewById(R.id.viewMusic).performClick();
        Pick.through(voice, "voice-b.mp3");
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Wait.until(player::isPlaying);
        // Applying an effect to the newly picked file must leave the first input on disk.
        assertTrue(new File(first.getPath()).exists());
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        Backend.start().reset();
        List<MediaPlayer> players = FfmpegFiles.capturePlayers();
        MediaModel model = ToolAudio.tone("voice-p.mp3", 440, 3);
        VoiceActivity voice = ToolAudio.open(VoiceActivity.class, c -> VoiceActivity.Companion.start(c, model));
        shadowOf(players.get(0)).invokePreparedListener();
        // Pick::closeAll is the closer the shared check calls once it has paused the preview.
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(voice, players.get(0), R.id.ivMusicPlay, Pick::closeAll);
    }
}
