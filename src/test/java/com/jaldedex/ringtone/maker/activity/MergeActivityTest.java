/*
 * Opens MergeActivity through its Companion.start intent with two sine files, as the tools page
 * does, then drives each row's CropView, volume bar and save button and inspects the output ffmpeg
 * writes. players collects every MediaPlayer created, so the test can fire their prepared
 * listeners and later check that each reached END. screen holds the controller so tearDown can
 * destroy a screen a test left open. setUp resets the backend, signs out and clears old outputs,
 * so each test starts with no user and an empty output folder.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity;
import com.jaldedex.ringtone.maker.view.CropView;

import org.junit.After;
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

/** Merge two audio files, each cut to its own range at its own volume. */
@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {
    /**
     * Index 0 is read as the first row's player and index 1 as the second row's.
     */
    private List<MediaPlayer> players;
    /**
     * Set to null once a test destroys the screen itself, so tearDown does not destroy it twice.
     */
    private ActivityController<MergeActivity> screen;

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        FfmpegFiles.clearOutputs();
        players = FfmpegFiles.capturePlayers();
    }

    @After
    public void tearDown() {
        // as the system does with a finished screen: it leaves the event bus
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Starts the screen as the tools page does with the two files the picker returned. */
    private MergeActivity open(MediaModel... picked) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The throwaway caller only records the intent start builds; that intent then launches the
        // real screen, extras included.
        MergeActivity.Companion.start(caller, new ArrayList<>(List.of(picked)));
        screen = Robolectric.buildActivity(MergeActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        // The shadow players are prepared by hand here; only then do the screen's prepared
        // listeners run and the durations become known.
        players.forEach(p -> shadowOf(p).invokePreparedListener());
        Wait.until(() -> true);
        return screen.get();
    }

    private static View row(Activity activity, int index) {
        // Rows sit in ll_music_list in the order the files were picked.
        return ((ViewGroup) activity.findViewById(R.id.ll_music_list)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savingJoinsEachRangeAtItsVolume() {
        TestUsers.signInVip("merge-vip");
        MergeActivity merge = open(FfmpegFiles.sine("merge-a.mp3", 440, 4), FfmpegFiles.sine("merge-b.mp3", 440, 3));
        assertEquals(2, players.size());

        View first = row(merge, 0);
        assertEquals("merge-a.mp3", text(first, R.id.tv_title1));
        CropView crop = first.findViewById(R.id.crop_view1);
        int length = players.get(0).getDuration();
        // The start handle moves from 0 to 1050 ms and the end handle from the file's end to 3050
        // ms; the labels drop the fraction, so 1050 shows 00:01, 3050 shows 00:03 and the 2000 ms
        // between them shows 00:02.
        FfmpegFiles.drag(crop, length, 0, 1050);
        FfmpegFiles.drag(crop, length, length, 3050);
        ((SeekBar) first.findViewById(R.id.sb_volume1)).setProgress(50);
        assertEquals("00:01", text(first, R.id.tvCheckStartTime));
        assertEquals("00:02", text(first, R.id.tvCropTime));
        assertEquals("00:03", text(first, R.id.tvCheckEndTime));
        assertEquals("50%", text(first, R.id.tv_volume_p1));

        merge.findViewById(R.id.tvSave).performClick();
        // Save finishes the screen once ffmpeg is done; destroying it by hand then releases the
        // players, which the next check relies on, and nulling screen keeps tearDown from
        // destroying it again.
        Wait.until(merge::isFinishing);
        screen.pause().stop().destroy();
        screen = null;
        players.forEach(p -> assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState()));

        File[] out = FfmpegFiles.outputs();
        assertEquals(1, out.length);
        assertTrue(out[0].getName().endsWith(".mp3"));
        // two seconds of the first file, then the whole second one
        assertEquals(5.0, FfmpegFiles.duration(out[0]), 0.2);
        // The windows stay clear of the 2 s join: the first 1.8 s come only from the first file
        // and everything after 2.3 s only from the second.
        double firstPart = FfmpegFiles.meanVolume(out[0], "-t", "1.8");
        double secondPart = FfmpegFiles.meanVolume(out[0], "-ss", "2.3");
        // Half amplitude is 20·log10(0.5) ≈ -6.02 dB, so the first part should measure about 6 dB
        // quieter, within 0.5 dB.
        assertEquals(-6.0, firstPart - secondPart, 0.5);
    }

    @Test
    public void aClipUnderOneSecondIsRefusedAndASignedOutUserIsSentToRegister() {
        // No user is signed in here, since setUp logged out.
        MergeActivity merge = open(FfmpegFiles.sine("short-a.mp3", 440, 2), FfmpegFiles.sine("short-b.mp3", 440, 2));
        CropView crop = row(merge, 1).findViewById(R.id.crop_view1);
        int length = players.get(1).getDuration();
        // The second row's end handle is dragged to 600 ms, which leaves a 0.6 s range, below the
        // one-second minimum.
        FfmpegFiles.drag(crop, length, length, 600);
        merge.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> true);
        // The refusal shows only a dialog with the minimum-length message and starts no screen.
        assertTrue(FfmpegFiles.dialogSaid("裁剪时长最短1秒钟"));
        assertNull(shadowOf(merge).getNextStartedActivity());

        // The handle now at 600 ms goes back to the end, giving the full 2 s, so the length check
        // passes and the sign-in check decides instead.
        FfmpegFiles.drag(crop, length, 600, length);
        merge.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> true);
        // A signed-out user is sent to registration, and the screen stays open with nothing
        // written.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        assertFalse(merge.isFinishing());
        assertEquals(0, FfmpegFiles.outputs().length);
    }
}
