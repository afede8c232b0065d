/*
 * Helpers shared by the tool-screen tests. make() runs ffmpeg to write a file on external storage,
 * reads its duration back with ffprobe and registers that duration with ShadowMediaPlayer, so the
 * app's players can open it. probe, duration and meanVolume read the outputs, and
 * outputs/clearOutputs work on the app's audio folder. capturePlayers,
 * pausesInPlaceAndReleasesOnClose, dialogSaid and drag drive and observe the screens themselves.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.view.CropView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media for the tool-screen tests: inputs made by ffmpeg, outputs read by ffprobe. */
final class FfmpegFiles {
    private FfmpegFiles() {
    }

    /** Makes a file on external storage from ffmpeg lavfi inputs, tells the player its duration,
     *  and returns it as the picker would. */
    static MediaModel make(String name, String... inputArgs) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // -y overwrites an existing file, so a test can make the same name again; -v error keeps
        // the output to errors.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(inputArgs));
        command.add(file.getPath());
        Pick.run(command.toArray(new String[0]));
        // The duration is rounded to whole milliseconds, e.g. 4.024 s becomes 4024. Registering it
        // gives the shadow player info for this path, which it otherwise lacks.
        int ms = (int) Math.round(duration(file) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return new MediaModel(file.getPath(), file.getName(), ms, file.length());
    }

    static MediaModel sine(String name, int hz, int seconds) {
        return make(name, "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds);
    }

    /** ffprobe's values for the entries, e.g. "format=duration". */
    static String probe(File file, String entries) {
        // nw=1:nk=1 drops section wrappers and keys, so several entries come back as bare values,
        // one per line, e.g. "mp3\naudio".
        return Pick.run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getPath()).trim();
    }

    static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** The mean level in dB of the part of the file that the input options select. */
    static double meanVolume(File file, String... inputOptions) {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-hide_banner"));
        command.addAll(Arrays.asList(inputOptions));
        command.addAll(List.of("-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        String out = Pick.run(command.toArray(new String[0]));
        // volumedetect reports a line like "mean_volume: -20.5 dB"; the number between the colon
        // and "dB" is parsed, giving -20.5.
        String line = out.substring(out.indexOf("mean_volume:") + "mean_volume:".length());
        return Double.parseDouble(line.substring(0, line.indexOf("dB")).trim());
    }

    /** The files the screens saved in Music/<app name>. */
    static File[] outputs() {
        // listFiles gives null for a missing folder, which becomes an empty array; the isFile
        // filter leaves out subfolders.
        File[] files = new File(App.getInstance().getAudioPath()).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    static void clearOutputs() {
        for (File file : outputs()) {
            file.delete();
        }
    }

    /** Collects every MediaPlayer the app creates from now on. */
    static List<MediaPlayer> capturePlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener replaces any earlier one, and the list only receives players created after
        // this call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /**
     * Plays for a second with the screen's play button, pauses, and lets the progress timer tick:
     * the player keeps its place, also when the user leaves the screen and comes back. Then closes
     * the screen: the player is released and no tick comes after.
     */
    static void pausesInPlaceAndReleasesOnClose(Activity screen, MediaPlayer player, int playId, Runnable close)
            throws InterruptedException {
        View play = screen.findViewById(playId);
        play.performClick();
        // idleFor advances the main looper's clock by 1 s while playing, so the shadow player's
        // position reaches at least 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        play.performClick();
        int paused = player.getCurrentPosition();
        assertTrue(paused >= 1000);
        // The sleep lets real time pass before the idle; if a progress timer still moved the
        // player after the pause, the position would differ.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, player.getCurrentPosition());
        // A pause and resume of the screen must not seek or restart the paused player.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals(paused, player.getCurrentPosition());

        close.run();
        // State END means the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        // After the close, the looper has nothing queued even after the sleep, so no progress tick
        // is left to run.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** True when a dialog shown so far (e.g. a timed tip) holds the text. */
    static boolean dialogSaid(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (holds(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the view tree depth-first; contentEquals compares the characters, so styled text
     * matches plain text.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drags a handle of the crop view from one time to another, as a finger would. */
    static void drag(CropView crop, int durationMs, int fromMs, int toMs) {
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(crop, durationMs, fromMs), 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x(crop, durationMs, toMs), 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x(crop, durationMs, toMs), 10, 0));
    }

    /**
     * Same mapping as the crop test, with the bar's duration as a parameter. For example, width
     * 600 px and density 2 give a 24 px handle and a 576 px track, so 2500 of 9000 ms lands at 12
     * + 160 = 172 px.
     */
    private static float x(CropView crop, int durationMs, int ms) {
        float handle = 12 * crop.getResources().getDisplayMetrics().density;
        return handle / 2 + (crop.getWidth() - handle) * ms / durationMs;
    }
}
