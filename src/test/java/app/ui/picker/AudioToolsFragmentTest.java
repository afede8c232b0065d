/*
 * Drives MainActivity's tools tab from a reset backend and a signed-out user. Each tool button is
 * clicked, and the test checks the MediaPickerParameter sent to MediaPickerActivity: media type,
 * minimum and maximum count, and request code. Pick.through then plays the picker, and the test
 * checks which screen the result opens and that the picked files arrive in tick order, either as a
 * "List" extra or a single "Model" extra. The second test reaches the same pickers through the
 * all-tools chooser fragment, and tearDown destroys every activity opened through Pick.
 */
package app.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.ui.ToolListFragment;
import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.jaldedex.ringtone.maker.Pick;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.activity.AudioActivity;
import com.jaldedex.ringtone.maker.activity.CropActivity;
import com.jaldedex.ringtone.maker.activity.MainActivity;
import com.jaldedex.ringtone.maker.activity.MergeActivity;
import com.jaldedex.ringtone.maker.activity.MixActivity;
import com.jaldedex.ringtone.maker.activity.SpeedActivity;
import com.jaldedex.ringtone.maker.activity.TextActivity;
import com.jaldedex.ringtone.maker.activity.TransformActivity;
import com.jaldedex.ringtone.maker.activity.VoiceActivity;
import com.jaldedex.ringtone.maker.loginAndVip.ui.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The tools page on the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsFragmentTest {
    private static final int AUDIO = MediaPickerParameter.TYPE_AUDIO;
    private MainActivity main;

    @After
    public void tearDown() {
        Pick.closeAll();
    }

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        main = Pick.open(MainActivity.class, null);
    }

    @Test
    public void eachToolPicksItsFilesThenOpensItsScreen() {
        // Three 2-second tones and one 2-second video, which the picker lists by name so
        // Pick.through can tick them.
        Pick.make("a.mp3", 2);
        Pick.make("b.mp3", 2);
        Pick.make("c.mp3", 2);
        Pick.make("v.mp4", 2);
        String[] one = {"a.mp3"};
        // Tone convert shares speed's request code 6 and its screen; mix accepts 2 to 5 files
        // while merge takes exactly 2, and merge's expected order b, a shows the screen receives
        // tick order, not name order.
        Object[][] tools = {
                // button, picker type, min, max, request code, screen, files picked
                {R.id.ivAudioCut, AUDIO, 1, 1, 1, CropActivity.class, one},
                {R.id.ivAudioFormat, AUDIO, 1, 5, 2, TransformActivity.class, new String[]{"a.mp3", "b.mp3", "c.mp3"}},
                {R.id.ivAudioTextEdit, AUDIO, 1, 1, 3, TextActivity.class, one},
                {R.id.ivAudioExtraction, MediaPickerParameter.TYPE_VIDEO, 1, 1, 4, AudioActivity.class, new String[]{"v.mp4"}},
                {R.id.ivAudioVoiceChanger, AUDIO, 1, 1, 5, VoiceActivity.class, one},
                {R.id.ivAudioSpeed, AUDIO, 1, 1, 6, SpeedActivity.class, one},
                {R.id.ivAudioToneConvert, AUDIO, 1, 1, 6, SpeedActivity.class, one},
                {R.id.ivAudioMix, AUDIO, 2, 5, 9, MixActivity.class, new String[]{"a.mp3", "c.mp3"}},
                {R.id.ivAudioMerge, AUDIO, 2, 2, 10, MergeActivity.class, new String[]{"b.mp3", "a.mp3"}},
        };
        for (Object[] tool : tools) {
            main.findViewById((int) tool[0]).performClick();
            // peek leaves the picker request queued, so Pick.through can still take it with
            // getNextStartedActivityForResult.
            MediaPickerParameter p = parameter(shadowOf(main).peekNextStartedActivityForResult().intent);
            // Lists of boxed Integers compare element by element, so one assertion covers all four
            // fields.
            assertEquals(List.of(tool[1], tool[2], tool[3], tool[4]),
                    List.of(p.getType(), p.getMin(), p.getMax(), p.getRequestCode()));
            String[] files = (String[]) tool[6];
            Intent screen = Pick.through(main, files);
            assertEquals(((Class<?>) tool[5]).getName(), screen.getComponent().getClassName());
            List<String> names = new ArrayList<>();
            // Multi-file screens receive a "List" extra and single-file screens a "Model" extra;
            // either way the names must equal the ticked files, in order.
            if (screen.hasExtra("List")) {
                for (MediaModel m : screen.<MediaModel>getParcelableArrayListExtra("List")) names.add(m.getName());
            } else {
                names.add(screen.<MediaModel>getParcelableExtra("Model").getName());
            }
            assertEquals(List.of(files), names);
        }

        // With the user signed out in setUp, the mine button is expected to open UserActivity.
        main.findViewById(R.id.ivMine).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allToolsChooserOpensThePickerOfTheChosenToolAndCloses() {
        // Rows 0 to 4 of the chooser give the same triples as cut, merge, speed (or tone convert),
        // extraction and mix in the table above.
        int[][] expected = {{1, 1, 1}, {10, 2, 2}, {6, 1, 1}, {4, 1, 1}, {9, 2, 5}}; // code, min, max
        for (int position = 0; position < expected.length; position++) {
            main.findViewById(R.id.ivAudioTry).performClick();
            // The chooser fragment appears only after the looper runs, so the test waits until it
            // exists and has a root view.
            Wait.until(() -> chooser() != null && chooser().getRootView() != null);
            ToolListFragment chooser = chooser();
            RecyclerView list = chooser.getRootView().findViewById(R.id.recyclerView);
            // The list must show exactly five rows before one is clicked.
            Wait.until(() -> list.getChildCount() == expected.length);
            list.getChildAt(position).performClick();
            // The chooser must be gone again, so each pass of the loop opens a new one.
            Wait.until(() -> chooser() == null);

            // get (not peek) consumes the request, so the next pass reads only its own.
            MediaPickerParameter p = parameter(shadowOf(main).getNextStartedActivityForResult().intent);
            assertEquals(List.of(expected[position][0], expected[position][1], expected[position][2]),
                    List.of(p.getRequestCode(), p.getMin(), p.getMax()));
        }
    }

    private ToolListFragment chooser() {
        // Only a ToolListFragment that is still added counts; null means the chooser is closed.
        return (ToolListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ToolListFragment && f.isAdded()).findFirst().orElse(null);
    }

    private static MediaPickerParameter parameter(Intent intent) {
        // Every tool must start MediaPickerActivity, whose parameter travels as a Serializable
        // extra.
        assertEquals(MediaPickerActivity.class.getName(), intent.getComponent().getClassName());
        return (MediaPickerParameter) intent.getSerializableExtra(MediaPickerActivity.EXTRA_PARAMETER);
    }
}
