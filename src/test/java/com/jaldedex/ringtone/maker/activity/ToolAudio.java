package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity;
import com.jaldedex.ringtone.maker.view.CropView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** For the voice, speed, adjust and fade tests: screens opened as callers do, audio made and measured by ffmpeg. */
final class ToolAudio {
    private static final int RATE = 16000;
    /** Screens built by open; a live one stays on the static EventBus and would take later tests' events. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private ToolAudio() {
    }

    /** Sine tones one after another (hz, seconds, ...) made by ffmpeg, as the picker returns the file. */
    static MediaModel tone(String name, int... hzSeconds) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        String graph = "";
        for (int i = 0; i < hzSeconds.length; i += 2) {
            graph += "sine=frequency=" + hzSeconds[i] + ":duration=" + hzSeconds[i + 1] + "[a" + i + "];";
        }
        for (int i = 0; i < hzSeconds.length; i += 2) graph += "[a" + i + "]";
        run("ffmpeg", "-v", "error", "-y", "-filter_complex", graph + "concat=n=" + hzSeconds.length / 2 + ":v=0:a=1",
                file.getPath());
        return new MediaModel(file.getPath(), file.getName(), Math.round(seconds(file.getPath()) * 1000), file.length());
    }

    /** Players report each file's real duration (also files the app writes); collects new players. */
    static List<MediaPlayer> players() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo((int) (seconds((String) path.get(source)) * 1000), 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Calls a screen's own starter from an activity, then builds the screen from the intent it sent. */
    static <T extends Activity> T open(Class<T> type, Consumer<Context> starter) {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        starter.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Taps save, waits until the screen closes with its toast; the one file it wrote to Music/<app name>. */
    static String save(Activity screen, int saveId) {
        screen.findViewById(saveId).performClick();
        Wait.until(screen::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1, written().size());
        return written().get(0).getPath();
    }

    /** Taps save signed out: the VIP gate opens sign-in and nothing is written. */
    static void saveSignedOut(Activity screen, int saveId) {
        screen.findViewById(saveId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(written().isEmpty());
    }

    static List<File> written() {
        return list(new File(App.getInstance().getAudioPath2()));
    }

    /** Drags a crop view's handle from one time to another, as a finger does. */
    static void drag(CropView crop, long durationMs, int fromMs, int toMs) {
        float half = 6 * crop.getResources().getDisplayMetrics().density;
        float track = crop.getWidth() - 2 * half;
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, half + track * fromMs / durationMs, 5, 0));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, action, half + track * toMs / durationMs, 5, 0));
        }
    }

    /** The view under root (or the last dialog when null) that shows text. */
    static View withText(View root, String text) {
        if (root == null) root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return texts(root, new ArrayList<>()).stream().filter(v -> v.getText().toString().equals(text))
                .findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }

    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The file in dir that the player plays. */
    static File playing(MediaPlayer player, File dir) {
        return list(dir).stream().filter(f -> DataSource.toDataSource(f.getPath()).equals(shadowOf(player).getDataSource()))
                .findFirst().orElseThrow(() -> new AssertionError("the player plays no file of " + dir));
    }

    static List<File> list(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    /** One entry of ffprobe for the audio stream, e.g. sample_rate. */
    static String probe(String path, String entry) {
        return new String(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=" + entry, "-of", "default=nw=1:nk=1", path)).trim();
    }

    /** The length of the decoded audio. */
    static double seconds(String path) {
        return pcm(path).length / (double) RATE;
    }

    /** The tone's frequency, from its samples' sign changes between from and to seconds. */
    static double hz(String path, double from, double to) {
        short[] pcm = pcm(path);
        int first = -1, last = -1, changes = 0;
        for (int i = (int) (from * RATE) + 1; i < Math.min(to * RATE, pcm.length); i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                if (first < 0) first = i;
                last = i;
                changes++;
            }
        }
        return (changes - 1) / 2.0 / ((last - first) / (double) RATE);
    }

    /** The mean volume (dB of full scale, as volumedetect gives it) of length seconds from from. */
    static double meanDb(String path, double from, double length) {
        short[] pcm = pcm(path);
        double sum = 0;
        int end = (int) ((from + length) * RATE);
        for (int i = (int) (from * RATE); i < end; i++) sum += (double) pcm[i] * pcm[i];
        return 10 * Math.log10(sum / (end - (int) (from * RATE)) / 32768 / 32768);
    }

    private static short[] pcm(String path) {
        byte[] bytes = run("ffmpeg", "-v", "error", "-i", path, "-ac", "1", "-ar", "" + RATE, "-f", "s16le", "-");
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        return samples;
    }

    private static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) throw new AssertionError(String.join(" ", command));
            return out;
        } catch (java.io.IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
