/*
 * Opens MixActivity through its Companion.start intent with three sine files of different pitches
 * and lengths. mix() cuts the first file to 1–3 s, optionally picks the shortest-duration rule,
 * saves and returns the single output, which is then measured. players collects every MediaPlayer
 * created, and mix() clears it and the outputs first, so its count and one-file checks see only
 * the current run. setUp resets the backend and signs out before the test signs in a VIP.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Mix two to five audio files, each cut to its own range. */
@RunWith(RobolectricTestRunner.class)
public class MixActivityTest {
    /**
     * Filled in creation order by FfmpegFiles.capturePlayers, so index 0 is the first row's
     * player.
     */
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        players = FfmpegFiles.capturePlayers();
    }

    /** Opens the screen as the tools page does with the picked files, cuts the first file to
     *  1-3 s, picks the duration rule and saves; returns the file written. */
    private File mix(List<MediaModel> picked, boolean shortest) {
        // Both lists are emptied because mix() runs twice in one test.
        players.clear();
        FfmpegFiles.clearOutputs();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MixActivity.Companion.start(caller, new ArrayList<>(picked));
        ActivityController<MixActivity> screen =
                Robolectric.buildActivity(MixActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        MixActivity mix = screen.get();
        // Opening the screen makes one player per picked file.
        assertEquals(picked.size(), players.size());
        // The prepared listeners are fired by hand; the first player's duration is read only after
        // this.
        players.forEach(p -> shadowOf(p).invokePreparedListener());
        Wait.until(() -> true);

        View first = ((ViewGroup) mix.findViewById(R.id.ll_music_list)).getChildAt(0);
        int length = players.get(0).getDuration();
        // The same drags as in the merge test: 0→1050 ms and end→3050 ms, shown as 00:01, 00:02
        // and 00:03.
        FfmpegFiles.drag(first.findViewById(R.id.crop_view1), length, 0, 1050);
        FfmpegFiles.drag(first.findViewById(R.id.crop_view1), length, length, 3050);
        assertEquals("00:01", ((TextView) first.findViewById(R.id.tvCheckStartTime)).getText().toString());
        assertEquals("00:02", ((TextView) first.findViewById(R.id.tvCropTime)).getText().toString());
        assertEquals("00:03", ((TextView) first.findViewById(R.id.tvCheckEndTime)).getText().toString());
        // Without the click the default rule is kept, and the output lasts as long as the longest
        // input.
        if (shortest) {
            mix.findViewById(R.id.rb_mix2).performClick();
        }
        mix.findViewById(R.id.tvSave).performClick();
        Wait.until(mix::isFinishing);
        // as the system does with a finished screen: it leaves the event bus
        screen.pause().stop().destroy();
        // Destroying the screen must have released every player.
        players.forEach(p -> assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState()));

        File[] out = FfmpegFiles.outputs();
        assertEquals(1, out.length);
        return out[0];
    }

    @Test
    public void savingMixesTheRangesAsLongAsTheLongestOrTheShortest() {
        TestUsers.signInVip("mix-vip");
        List<MediaModel> picked = List.of(FfmpegFiles.sine("mix-a.mp3", 440, 4),
                FfmpegFiles.sine("mix-b.mp3", 550, 3), FfmpegFiles.sine("mix-c.mp3", 660, 4));

        File longest = mix(picked, false);
        // Inputs last 2 s (the cut), 3 s and 4 s, so the longest rule gives 4 s.
        assertEquals(4.0, FfmpegFiles.duration(longest), 0.2);
        // The probe returns the stream's codec name, so the mix must be encoded as MP3.
        assertEquals("mp3", FfmpegFiles.probe(longest, "stream=codec_name"));

        File shortest = mix(picked, true);
        // The shortest rule ends with the 2 s cut of the first file.
        assertEquals(2.0, FfmpegFiles.duration(shortest), 0.2);
    }
}
