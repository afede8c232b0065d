/*
 * Robolectric tests for the crop screen, reached as a user would: sign in a VIP, open the main
 * page, tap the cut tool and pick a 5 s file. The crop screen is then built from the intent that
 * the pick produces. The tests drag the crop handles, run the preview, and check either the saved
 * mp3 and its media-scanner entry, or the refusal of a range under one second.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.view.CropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Crop a range of a picked file into Music/<app name>. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * This list is filled by the create listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private CropActivity crop;
    private CropView cropView;

    @After
    public void tearDown() {
        Pick.closeAll();
    }

    /** Signs in a VIP, picks a 5 s file from the tools page and opens the crop screen on it. */
    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        TestUsers.signInVip("crop-user");
        Pick.make("song.mp3", 5);
        MainActivity main = Pick.open(MainActivity.class, null);
        main.findViewById(R.id.ivAudioCut).performClick();
        Intent screen = Pick.through(main, "song.mp3");
        // The listener is set only after the pick, so players.get(0) is the crop screen's preview
        // player and not one made on the main page.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        crop = Pick.open(CropActivity.class, screen);
        shadowOf(players.get(0)).invokePreparedListener();
        cropView = crop.findViewById(R.id.crop_view);
    }

    @Test
    public void cutsThePreviewedRangeIntoMusic() {
        assertEquals("全部：00:05", text(R.id.tv_all));
        // Start handle 0→1000 and end handle 5000→4000 leave the range 1–4 s, which is 3 s.
        drag(0, 1000);
        drag(5000, 4000);
        assertEquals("已选：00:03", text(R.id.tv_crop));

        MediaPlayer player = players.get(0);
        crop.findViewById(R.id.ivMusicPlay).performClick();
        int[] furthest = {0};
        // The highest position is sampled while the preview runs, because once it stops the player
        // is back at the range start.
        Wait.until(() -> {
            furthest[0] = Math.max(furthest[0], player.getCurrentPosition());
            return !player.isPlaying();
        });
        // The preview must stop near the 4 s range end: at least 3.5 s, but before 4.5 s.
        assertTrue("preview ran past the range: " + furthest[0], furthest[0] >= 3500 && furthest[0] < 4500);
        // After stopping, the player is seeked back to the 1000 ms range start.
        assertEquals(1000, player.getCurrentPosition());

        crop.findViewById(R.id.tvSave).performClick();
        Wait.until(crop::isFinishing);
        File[] saved = new File(App.getInstance().getAudioPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp3"));
        String[] probe = Pick.probe(saved[0]);
        assertEquals("mp3", probe[0]);
        assertEquals(3.0, Double.parseDouble(probe[1]), 0.1);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(crop, players.get(0), R.id.ivMusicPlay, Pick::closeAll);
    }

    @Test
    public void refusesARangeUnderOneSecond() {
        // With the start handle still at 0, moving the end handle to 900 ms leaves 0.9 s, which is
        // under the one-second minimum.
        drag(5000, 900);
        crop.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> true);
        assertTrue(Pick.dialogTexts().contains("裁剪时长最短1秒钟"));
        assertFalse(crop.isFinishing());
        // listFiles returns null for a missing folder, and null does not equal the empty array, so
        // this also requires that the folder exists.
        assertArrayEquals(new File[0], new File(App.getInstance().getAudioPath()).listFiles());
    }

    /** Drags the handle at one time on the bar (0..5 s) to another. */
    private void drag(int fromMs, int toMs) {
        float handle = 12 * cropView.getResources().getDisplayMetrics().density;
        float track = cropView.getWidth() - handle;
        float from = handle / 2 + track * fromMs / 5000;
        float to = handle / 2 + track * toMs / 5000;
        long t = SystemClock.uptimeMillis();
        // y = 5 keeps every event inside the view's height; only x selects the handle and the
        // time.
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 5, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 5, 0));
    }

    private String text(int id) {
        return ((TextView) crop.findViewById(id)).getText().toString();
    }
}
