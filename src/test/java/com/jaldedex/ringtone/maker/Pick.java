/*
 * Test helpers that work with real media files. make writes audio or video with the host's ffmpeg
 * and registers the length with ShadowMediaPlayer, which reports durations only for data sources
 * registered this way. through opens the picker with the exact intent the caller started, ticks
 * rows by their shown name, confirms, and feeds the picker's result back to the caller. open
 * records every controller so closeAll can tear them down after a test. run fails the test on any
 * non-zero exit, and dialogTexts walks the newest dialog's view tree for its texts.
 */
package com.jaldedex.ringtone.maker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.ui.MediaPickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Media for the tool tests: input files made by the system ffmpeg (their duration handed to
 * ShadowMediaPlayer), the picker screen run the way a user runs it, ffprobe on outputs, and the
 * words of the dialog last shown.
 */
public final class Pick {
    /**
     * Static, so controllers from every open call collect here until closeAll clears the list.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Pick() {
    }

    /** Builds and shows an activity (null intent: its plain start); closeAll() destroys it again. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the activity is returned
        // on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Destroys the activities open() built, as the system destroys screens once left, so none stays
     * registered on EventBus to take the next test's ad-close event.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            try {
                // A RuntimeException from one controller is ignored so the rest still close, and
                // the list is cleared either way.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        OPENED.clear();
    }

    /** Makes a sine tone (or, for .mp4, a small video with sound) of the given length on external storage. */
    public static File make(String name, double seconds) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The seconds are written as Java prints a double, e.g. 2 becomes "2.0", which ffmpeg
        // accepts as a duration.
        String t = String.valueOf(seconds);
        if (name.endsWith(".mp4")) {
            // -y overwrites any earlier file of the same name; -shortest ends the output with the
            // shorter of the 64x64, 10 fps test pattern and the sine track.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10:duration=" + t,
                    "-f", "lavfi", "-i", "sine=duration=" + t, "-c:v", "mpeg4", "-shortest", file.getPath());
        } else {
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + t, file.getPath());
        }
        // The registered duration is rounded to whole milliseconds: 2 s gives 2000 and 1.0005 s
        // gives 1001.
        know(file, (int) Math.round(seconds * 1000));
        return file;
    }

    /** Gives Robolectric's MediaPlayer the duration of a file (the device's part). */
    public static void know(File file, int ms) {
        // Keyed by the path string, so the duration applies only when the app opens the file by
        // this same path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /**
     * Runs the picker screen that {@code caller} just started for a result: ticks the named files,
     * confirms, hands the answer back to the caller and returns the activity the caller started.
     */
    public static Intent through(Activity caller, String... names) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // Fails early when the caller's latest request for a result was not the picker.
        assertEquals(MediaPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker gets the caller's own request intent, so it reads the same parameter extras,
        // and closeAll closes it with the rest.
        MediaPickerActivity picker = open(MediaPickerActivity.class, request.intent);
        RecyclerView list = picker.findViewById(com.doris.media.picker.R.id.media_picker_list);
        for (String name : names) {
            View[] row = {null};
            // Each name is polled for while the main looper runs, because the list may still be
            // filling; a name that never appears fails through Wait's timeout.
            Wait.until(() -> (row[0] = row(list, name)) != null);
            row[0].performClick();
        }
        // Confirming sets the picker's result; receiveResult then hands that code and data to the
        // caller's onActivityResult, since the two activities are built separately.
        picker.findViewById(com.doris.media.picker.R.id.media_picker_confirm).performClick();
        ShadowActivity shadow = shadowOf(picker);
        shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        // An always-true condition still idles the main looper once, so the caller has started its
        // next screen before that screen is read.
        Wait.until(() -> true);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(com.doris.media.picker.R.id.media_picker_name);
            // The title must match exactly, and the first matching visible row is used.
            if (name.equals(title.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** ffprobe's format name and duration (seconds) of a file, e.g. "mp3 3.004". */
    public static String[] probe(File file) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration",
                "-of", "default=nw=1:nk=1", file.getPath());
        // Without keys or wrappers, ffprobe prints the format name and the duration on separate
        // lines, and splitting on whitespace turns them into two entries.
        return out.trim().split("\\s+");
    }

    /** The texts on the dialog shown last (none before any dialog). */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            // Starts from the decor view so texts outside the content layout are found too,
            // collected depth-first in layout order.
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void texts(View view, List<String> out) {
        // A TextView subclass such as a Button counts as one text, and its children are not
        // searched.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs a command and returns its output (stdout and stderr); a failure fails the test. */
    public static String run(String... command) {
        try {
            // stderr is merged into stdout so a failing command's message ends up in the
            // assertion; the output is read fully before waitFor so the process cannot stall on a
            // full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + ": " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
