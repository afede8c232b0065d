/*
 * Helpers shared by the voice, speed, adjust and fade tool tests. They build sine inputs through
 * FfmpegFiles, make every shadow MediaPlayer report a file's decoded length, open a screen through
 * its own starter, tap save and check the result, and measure output audio. Every measurement
 * decodes the whole file with ffmpeg into 16 kHz mono signed 16-bit samples through pcm, so
 * seconds, hz and meanDb all count time in the same RATE.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Consumer;

/** For the voice, speed, adjust and fade tests (beside FfmpegFiles and Pick): starts, saves, sound measured. */
final class ToolAudio {
    /**
     * The sample rate of every decode in pcm, and so the divisor that turns sample indexes into
     * seconds.
     */
    private static final int RATE = 16000;

    private ToolAudio() {
    }

    /** Sine tones one after another (hz, seconds, ...), as the picker returns the file. */
    static MediaModel tone(String name, int... hzSeconds) {
        // Builds an ffmpeg filter graph. For tone(n, 440, 4, 550, 2) it is
        // "sine=frequency=440:duration=4[a0];sine=frequency=550:duration=2[a2];[a0][a2]concat=n=2:v=0:a=1".
        // Labels use the array index, so they run a0, a2 and so on, and n is the number of pairs.
        // An odd argument count throws on hzSeconds[i + 1].
        String graph = "";
        for (int i = 0; i < hzSeconds.length; i += 2) {
            graph += "sine=frequency=" + hzSeconds[i] + ":duration=" + hzSeconds[i + 1] + "[a" + i + "];";
        }
        for (int i = 0; i < hzSeconds.length; i += 2) graph += "[a" + i + "]";
        return FfmpegFiles.make(name, "-filter_complex", graph + "concat=n=" + hzSeconds.length / 2 + ":v=0:a=1");
    }

    /** Players report the real duration of every file they open, also of files the app writes. */
    static void knowAllFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // DataSource keeps its path in the private field dataSource, read here by
                // reflection. If the field cannot be found, the provider fails the test with an
                // AssertionError.
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                // Duration in whole milliseconds from the decoded length: 3.0 s gives 3000, and
                // 2.99994 s truncates to 2999.
                return new ShadowMediaPlayer.MediaInfo((int) (seconds((String) path.get(source)) * 1000), 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Calls a screen's own starter from an activity, then builds the screen from the intent it sent. */
    static <T extends Activity> T open(Class<T> type, Consumer<Context> starter) {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        starter.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Fails at once if the starter launched some other screen, before anything is built from
        // its intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Pick.open(type, intent);
    }

    /** Taps save, waits until the screen closes with its toast; the one file it wrote to Music/<app name>. */
    static String save(Activity screen, int saveId) {
        screen.findViewById(saveId).performClick();
        // Save must finish the screen; only after that are the 已保存 toast and the output count
        // checked.
        Wait.until(screen::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Exactly one file may exist in the output folder, so the calling test must begin with
        // that folder empty.
        assertEquals(1, FfmpegFiles.outputs().length);
        return FfmpegFiles.outputs()[0].getPath();
    }

    /** Taps save signed out: the VIP gate opens sign-in and nothing is written. */
    static void saveSignedOut(Activity screen, int saveId) {
        screen.findViewById(saveId).performClick();
        // Runs the main-looper work of the save tap, so the gate's navigation to sign-in has
        // happened before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, FfmpegFiles.outputs().length);
    }

    /** The text view under root that shows text. */
    static View withText(View root, String text) {
        // Depth-first search in child order. It returns the first TextView whose whole text equals
        // text, or null when none does.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The file in dir that the player plays. */
    static File playing(MediaPlayer player, File dir) {
        for (File file : dir.listFiles()) {
            // Matches on the DataSource the shadow player was given. If no file in dir matches,
            // the test fails.
            if (DataSource.toDataSource(file.getPath()).equals(shadowOf(player).getDataSource())) return file;
        }
        throw new AssertionError("the player plays no file of " + dir);
    }

    static String probe(String path, String entry) {
        // Passes the entry as "stream=<entry>" to FfmpegFiles.probe, for example
        // "stream=sample_rate".
        return FfmpegFiles.probe(new File(path), "stream=" + entry);
    }

    /** The length of the decoded audio (ffprobe's estimate from the header is off for some rates). */
    static double seconds(String path) {
        // Sample count over 16000: 64,000 decoded samples give 4.0 s.
        return pcm(path).length / (double) RATE;
    }

    /** The tone's frequency, from its samples' sign changes between from and to seconds. */
    static double hz(String path, double from, double to) {
        short[] pcm = pcm(path);
        int first = -1, last = -1, changes = 0;
        // Starting at from × RATE + 1 keeps pcm[i - 1] in range. The loop stops at the to second
        // or at the end of the samples, whichever comes first.
        for (int i = (int) (from * RATE) + 1; i < Math.min(to * RATE, pcm.length); i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                if (first < 0) first = i;
                last = i;
                changes++;
            }
        }
        // A sine crosses zero twice per period, so the changes − 1 gaps between the first and last
        // crossing span (changes − 1) / 2 periods; dividing by that span in seconds gives Hz. At
        // 440 Hz over 1–3 s there are about 1760 crossings in about 2 s, so 1759 / 2 / 2 ≈ 440.
        // With one crossing the result is NaN, and with none it is negative infinity.
        return (changes - 1) / 2.0 / ((last - first) / (double) RATE);
    }

    /** The mean volume (dB of full scale, as volumedetect gives it) of length seconds from from. */
    static double meanDb(String path, double from, double length) {
        short[] pcm = pcm(path);
        double sum = 0;
        // Sample indexes of the window: from 1 s for 2 s gives 16000 up to 48000, end excluded.
        int start = (int) (from * RATE), end = (int) ((from + length) * RATE);
        for (int i = start; i < end; i++) sum += (double) pcm[i] * pcm[i];
        // The mean square of the samples over 32768² is power relative to full scale, and 10·log10
        // turns it into dB. A full-scale square wave gives 0 dB, a full-scale sine about −3 dB,
        // and all-silent samples negative infinity.
        return 10 * Math.log10(sum / (end - start) / 32768 / 32768);
    }

    /** The whole file decoded (no seeking, which pads the start with silence) to 16 kHz mono. */
    private static short[] pcm(String path) {
        try {
            // "-f s16le -" writes raw little-endian 16-bit samples to standard output and stderr
            // is discarded. All of standard output is read before waitFor, so ffmpeg never blocks
            // on a full pipe.
            Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-ac", "1", "-ar", "" + RATE,
                    "-f", "s16le", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] bytes = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) throw new AssertionError("ffmpeg cannot read " + path);
            short[] samples = new short[bytes.length / 2];
            // The low byte is masked to unsigned and the high byte keeps its sign when shifted, so
            // bytes 0x00, 0x80 give −32768 and 0xff, 0x7f give 32767.
            for (int i = 0; i < samples.length; i++) samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            return samples;
        } catch (java.io.IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
