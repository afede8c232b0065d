/*
 * Exercises RecordActivity's record, stop, playback, redo and save flow under Robolectric.
 * MediaRecorder and MediaPlayer shadows stand in for the device, and the ffmpeg command line
 * writes real AAC into the file the recorder was pointed at. setUp registers a create listener so
 * every MediaPlayer lands in players. recorded() is the shared step that checks a running
 * recorder, fills its file, stops it and waits for the player. BusyMicrophone is installed only in
 * the failure test: a static switch makes start throw, and stop throws on an empty file. Helpers
 * reach the activity's recorder by reflection, advance the main looper and find views by text.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.ui.common.util.RecordUtils;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Record, stop, play back, redo and save on RecordActivity, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Cleared just before RecordActivity opens, so index 0 is the first player that screen
     * creates.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.start().reset();
        // The listener runs for every MediaPlayer created in the test, including those made inside
        // the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void recordsStopsPlaysBackRedoesAndSaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's control with this label is found by walking the whole decor view, and
        // its click starts RecordActivity.
        withText(main.getWindow().getDecorView(), "录音").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
        players.clear();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        TextView tvRecord = record.findViewById(R.id.tvRecord);

        // the first tap asks for the microphone and storage; the user allows both
        tvRecord.performClick();
        // idle(0) runs the tasks already posted without moving the clock.
        idle(0);
        // The permission request arrives as an activity started for a result, asking first for the
        // microphone and then for storage.
        Intent ask = shadowOf(record).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(asked));
        // Permissions are granted before the result arrives, as the system does; 0 in the results
        // array is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(record).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0}));
        idle(0);

        File first = recorded(record, tvRecord);
        MediaPlayer player = players.get(0);
        shadowOf(player).invokePreparedListener();
        // The 3000 ms registered in recorded() makes the total read 00:03 and sets the seek bar's
        // maximum to 3000, in milliseconds.
        assertEquals("00:03", text(record, R.id.tvTotalTime));
        SeekBar bar = record.findViewById(R.id.sbMusic);
        assertEquals(3000, bar.getMax());
        record.findViewById(R.id.ivMusicPlay).performClick();
        assertTrue(player.isPlaying());
        // while it plays the user drags the seek bar to 2 s: the label and the player follow
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        drag.onStopTrackingTouch(bar);
        // the 50 ms ticks come from a timer thread: wait for the ones after the seek
        Wait.until(() -> text(record, R.id.tvPlayTime).equals("00:02"));
        // A position from 2000 up to but not including 3000 shows the seek landed at 2 s and
        // playback continued from there.
        assertTrue(player.getCurrentPosition() >= 2000 && player.getCurrentPosition() < 3000);
        record.findViewById(R.id.ivMusicPlay).performClick();
        assertFalse(player.isPlaying());
        // Stopping the timer thread keeps its ticks from touching the labels during the steps that
        // follow.
        record.stopProgressTimer(true);

        // redo: the file goes, a new name comes, the player hides
        record.findViewById(R.id.tvReset).performClick();
        assertFalse(first.exists());
        // Redo picks a fresh file name, so the next take does not reuse the deleted file.
        assertNotEquals(first.getName(), text(record, R.id.tvFileName));
        assertEquals(View.GONE, record.findViewById(R.id.viewMusic).getVisibility());
        assertEquals("开始录制", tvRecord.getText().toString());

        // a second take, saved: the file stays and the screen closes
        tvRecord.performClick();
        File second = recorded(record, tvRecord);
        record.findViewById(R.id.tvSave).performClick();
        // Save's close is checked after 800 ms of main-looper time, so a finish posted within that
        // window still counts.
        idle(800);
        assertTrue(record.isFinishing());
        assertTrue(second.exists() && second.length() > 0);
    }

    /** Taps record, checks the recorder runs into Music/<app name>/<name>.aac, lets the
     *  "microphone" fill the file, taps stop; returns the recording once the player shows. */
    private File recorded(RecordActivity record, TextView tvRecord) throws Exception {
        // The recorder is read after the tap that created it; before that tap the reflected field
        // holds no recorder for this take.
        ShadowMediaRecorder recorder = shadowOf(recorder(record));
        // The name shown in tvFileName is the recording's file name inside the app's audio folder.
        File file = new File(App.getInstance().getAudioPath(), text(record, R.id.tvFileName));
        assertTrue(file.getName().endsWith(".aac"));
        assertEquals(file.getAbsolutePath(), recorder.getOutputPath());
        assertTrue(file.exists());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, recorder.getOutputFormat());
        assertEquals("暂停录制", tvRecord.getText().toString());
        // the device's encoder writes the microphone's sound into the file
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac", "-ar", "16000",
                "-f", "adts", file.getAbsolutePath());
        // The shadow player cannot read the file, so its length of 3000 ms is registered for this
        // path by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The second tap stops the recording; 500 ms of looper time lets the stop and the player's
        // setup run.
        tvRecord.performClick();
        idle(500);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals("录制结束", tvRecord.getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.viewMusic).getVisibility());
        return file;
    }

    /** A microphone the system can't open: start() throws, as MediaRecorder does on a device. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Static, because a new shadow is made for each recorder; the test flips it between takes.
         */
        static boolean busy;

        @Implementation
        @Override
        protected void start() {
            if (busy) {
                throw new IllegalStateException("microphone in use");
            }
            super.start();
        }

        /** As on a device, stopping a recorder that received no sound throws. */
        @Implementation
        @Override
        protected void stop() {
            // An output file of zero length counts as a take that received no sound.
            if (new File(getOutputPath()).length() == 0) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void failedStartOrSilentRecordingLeavesNoFileAndNoPlayer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        TextView tvRecord = record.findViewById(R.id.tvRecord);
        // The file name is read before any take, so its path can be checked after the failed
        // start.
        File file = new File(App.getInstance().getAudioPath(), text(record, R.id.tvFileName));

        // the recorder fails to start: no file is left and the button can be tapped again
        BusyMicrophone.busy = true;
        tvRecord.performClick();
        idle(0);
        // After a start that throws, the file must be gone and the button must still offer to
        // record.
        assertFalse(file.exists());
        assertEquals("开始录制", tvRecord.getText().toString());

        // it starts but writes nothing: stopping drops the empty file and shows no player
        BusyMicrophone.busy = false;
        tvRecord.performClick();
        // With the switch off, the start tap alone creates the file, before any looper time
        // passes.
        assertTrue(file.exists());
        ShadowMediaRecorder silent = shadowOf(recorder(record));
        // Stopping straight away leaves the file empty, so BusyMicrophone's stop throws.
        tvRecord.performClick();
        idle(500);
        // its stop throws, and the recorder is still released
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, silent.getState());
        assertFalse(file.exists());
        assertEquals(View.GONE, record.findViewById(R.id.viewMusic).getVisibility());
        // nothing was kept, so save closes nothing and the button records anew
        record.findViewById(R.id.tvSave).performClick();
        idle(800);
        // With no take kept, save does not finish the screen.
        assertFalse(record.isFinishing());
        assertEquals("开始录制", tvRecord.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheFirstTapStillAsksForTheMicrophoneAndStorage() {
        // Landscape loads the activity's landscape resources, and the first tap must still request
        // both permissions.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.tvRecord).performClick();
        idle(0);
        Intent ask = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
    }

    @Test
    public void pausedPlaybackKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity record = screen.get();
        TextView tvRecord = record.findViewById(R.id.tvRecord);
        tvRecord.performClick();
        recorded(record, tvRecord);
        shadowOf(players.get(0)).invokePreparedListener();
        // The shared check gets the player, the play button and a close action that destroys the
        // screen.
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(record, players.get(0), R.id.ivMusicPlay,
                () -> screen.pause().stop().destroy());
    }

    private static MediaRecorder recorder(RecordActivity record) {
        // The field is read by its name, recordUtils, so renaming it in the activity breaks these
        // tests.
        RecordUtils utils = ReflectionHelpers.getField(record, "recordUtils");
        return utils.recorder;
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock ahead by ms and runs every task due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites the file the recorder already created, and -loglevel error keeps ffmpeg to
        // errors only.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(List.of(args));
        // inheritIO sends ffmpeg's errors to the test output, and any exit code other than 0 fails
        // the test.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private static View withText(View view, String text) {
        // contentEquals compares a string with any CharSequence, so styled button text still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order is returned, and null means no view in the
                // tree has this text.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
