/*
 * Robolectric tests of TransformActivity, which converts up to five picked files to one format.
 * setUp signs in a VIP and makes a.mp3 (3 s), b.wav (2 s) and c.mp3 (2 s) with Pick. open goes
 * from MainActivity's audio-format button through the picker into the screen. Each test picks a
 * target, taps save and inspects the app's audio path with Pick.probe. Files already in the target
 * format are skipped, and if all of them are, a dialog says so and nothing is written.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Convert the format of up to five picked files. */
@RunWith(RobolectricTestRunner.class)
public class TransformActivityTest {
    /**
     * The convert screen that open last built, read by the tests and by rows.
     */
    private TransformActivity transform;

    @After
    public void tearDown() {
        Pick.closeAll();
    }

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        TestUsers.signInVip("transform-user");
        Pick.make("a.mp3", 3);
        Pick.make("b.wav", 2);
        Pick.make("c.mp3", 2);
    }

    /** Opens the convert screen from the tools page on the named files. */
    private void open(String... names) {
        MainActivity main = Pick.open(MainActivity.class, null);
        main.findViewById(R.id.ivAudioFormat).performClick();
        // Pick.through answers MainActivity's picker request with the named files and returns the
        // intent for the convert screen.
        transform = Pick.open(TransformActivity.class, Pick.through(main, names));
    }

    @Test
    public void convertsEachFileNotYetInTheChosenFormat() {
        open("a.mp3", "b.wav");
        transform.findViewById(R.id.top_bar_right_image).performClick();
        MediaPickerParameter more = (MediaPickerParameter) shadowOf(transform).peekNextStartedActivityForResult()
                .intent.getSerializableExtra(MediaPickerActivity.EXTRA_PARAMETER);
        // Two files are already picked, so the add-more picker allows 5 − 2 = 3 more.
        assertEquals(3, more.getMax());
        Pick.through(transform, "c.mp3");
        // The list now holds a.mp3, b.wav and c.mp3.
        assertEquals(3, rows(R.id.rvMusic).getAdapter().getItemCount());

        rows(R.id.recycler_transform).getChildAt(1).performClick(); // WAV
        transform.findViewById(R.id.tvSave).performClick();
        Wait.until(transform::isFinishing);

        List<String> outputs = new ArrayList<>();
        for (File file : new File(App.getInstance().getAudioPath()).listFiles()) {
            String[] probe = Pick.probe(file);
            assertTrue(file.getName().endsWith(".wav"));
            // probe[0] is the format name and probe[1] the duration in seconds, rounded here, so a
            // 3 s file reads "wav 3". The list is sorted because listFiles gives no fixed order.
            outputs.add(probe[0] + " " + Math.round(Double.parseDouble(probe[1])));
        }
        outputs.sort(null);
        assertEquals(List.of("wav 2", "wav 3"), outputs); // a.mp3 and c.mp3; b.wav is already WAV
    }

    @Test
    public void filesAlreadyInTheFormatAreNotConverted() {
        open("a.mp3", "c.mp3");
        transform.findViewById(R.id.tvSave).performClick(); // MP3 is chosen at first
        Wait.until(() -> true);
        assertTrue(Pick.dialogTexts().contains("未改变格式，无需转换"));
        assertFalse(transform.isFinishing());
        assertEquals(0, new File(App.getInstance().getAudioPath()).listFiles().length);
    }

    @Test
    public void afterAFailedFileASecondRunConvertsTheRestAndCloses() throws Exception {
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.mp3");
        Files.writeString(bad.toPath(), "not audio");
        // The file holds text, not audio. It is registered as 2000 ms long so it can be picked
        // like the real inputs, while ffmpeg cannot decode it.
        Pick.know(bad, 2000);
        open("a.mp3", "bad.mp3");
        rows(R.id.recycler_transform).getChildAt(1).performClick(); // WAV
        transform.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> Pick.dialogTexts().contains("音频有误或已被处理过！"));
        // A failed file keeps the screen open, so the user can remove it and save again.
        assertFalse(transform.isFinishing());

        // Deletes the second row, bad.mp3, then waits until the list shows a single row before
        // saving again.
        rows(R.id.rvMusic).getChildAt(1).findViewById(R.id.ivDel).performClick();
        Wait.until(() -> rows(R.id.rvMusic).getChildCount() == 1);
        transform.findViewById(R.id.tvSave).performClick();
        Wait.until(transform::isFinishing);
        // Counts every WAV in the audio path after both runs: there must be two, with a.mp3 the
        // only file left in the list.
        assertEquals(2, new File(App.getInstance().getAudioPath()).listFiles((dir, name) -> name.endsWith(".wav")).length);
    }

    private RecyclerView rows(int id) {
        return transform.findViewById(id);
    }
}
