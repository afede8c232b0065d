/*
 * Robolectric tests of TextActivity's speech-to-text. Each test makes a real audio file with
 * espeak-ng and ffmpeg in external storage and opens the screen through
 * TextActivity.Companion.start, as a calling screen would. It then fires the newest shadow
 * player's prepared listener, taps the recognise button and waits for the text box to fill. Before
 * each test the backend and the object-storage server are reset and a VIP user is signed in. Short
 * clips are recognised with no storage request, while a clip over five megabytes is first PUT to
 * storage and then read back by GET from the same path.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFileRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import ossserver.OssServer;

/** Speech to text from a picked range of a file, and copying the text. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
    /** Words as pocketsphinx writes them; an error message or the "nothing heard" notice is not. */
    private static final String WORDS = "[a-z']+( [a-z']+)*";
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener
     * set in signIn; open prepares the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The caller and screen controllers of every open call, destroyed in close after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signIn() {
        Backend.start().reset();
        OssServer.start().reset();
        UserManager.getInstance().logout();
        TestUsers.signInVip("text-user");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** An activity left open would still take the gate's event (EventBus, static) in the next test. */
    @After
    public void close() {
        opened.forEach(ActivityController::destroy);
    }

    @Test
    public void spokenRangeIsRecognisedIntoTheTextBoxAndCopied() throws Exception {
        File audio = makeAudio("phrase.mp3", 4000, "-i", "speech.wav", "-af", "apad=whole_dur=4");
        TextActivity text = open(audio, 4000);
        // pick 0..3 s: drag the end handle to three quarters of the track between the handles
        View crop = text.findViewById(R.id.crop_view);
        // The crop handle is 12 dp wide, converted to pixels. The drag starts at the centre of the
        // end handle and stops three quarters of the way along the track between the handles. For
        // a 1000 px view at density 1, it runs from 994 to 6 + 988 × 0.75 = 747; three quarters of
        // 4000 ms is 3 s, hence 00:03 below.
        float handle = 12 * text.getResources().getDisplayMetrics().density;
        drag(crop, crop.getWidth() - handle / 2, handle / 2 + (crop.getWidth() - handle) * 0.75f);
        assertEquals("已选：00:03", ((TextView) text.findViewById(R.id.tv_crop)).getText().toString());

        EditText box = recognise(text);
        assertTrue(box.getText().toString(), box.getText().toString().matches(WORDS));
        // No request reached the storage server, so this small clip was recognised without an
        // upload.
        assertTrue(OssServer.start().requests().isEmpty());

        text.findViewById(R.id.qib_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(box.getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clipOverFiveMegabytesIsUploadedAndRecognisedFromItsSignedUrl() throws Exception {
        // 345 s of 44.1 kHz stereo: ffmpeg's clip is about 5.5 MB
        File audio = makeAudio("long.mp3", 345000, "-i", "speech.wav", "-af", "apad=whole_dur=345",
                "-ar", "44100", "-ac", "2");
        TextActivity text = open(audio, 345000);
        OssServer oss = OssServer.start();
        text.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> !oss.requests().isEmpty());
        // The first recorded request is the upload of the clip.
        OssServer.Request put = oss.requests().get(0);
        assertEquals("PUT", put.method);
        assertTrue(put.path.startsWith("/example-bucket/"));
        // 5 × 1024 × 1024 = 5,242,880 bytes. The clip must exceed this to take the upload path,
        // which is why the input is padded to 345 s at 44.1 kHz stereo.
        assertTrue(put.size > 5 * 1024 * 1024);

        EditText box = text.findViewById(R.id.et_content);
        Wait.until(() -> box.length() > 0);
        assertTrue(box.getText().toString(), box.getText().toString().matches(WORDS));
        // Exactly two requests, in this order: the upload, then the download of the same object.
        // No other storage traffic is allowed.
        assertEquals(List.of("PUT " + put.path, "GET " + put.path), oss.requests().stream()
                .map(r -> r.method + " " + r.path).collect(Collectors.toList()));
    }

    @Test
    public void silenceAndRecognitionErrorsShowTheirMessages() throws Exception {
        File audio = makeAudio("quiet.mp3", 3000, "-f", "lavfi", "-i", "anullsrc=r=22050:cl=mono",
                "-t", "3");
        TextActivity text = open(audio, 3000);
        EditText box = recognise(text);
        // Silence yields the app's notice that nothing was recognised, which WORDS would not
        // match.
        assertEquals("暂未未识别出有效文字", box.getText().toString());

        // the SDK's error answers: its message is shown; one without a result changes nothing
        QCloudFileRecognizer sdk = new QCloudFileRecognizer("app", "id", "key");
        // Calls the recognition callback directly with an SDK error body; the Message field of
        // Response.Error is what lands in the box.
        text.recognizeResult(sdk, 1L,
                "{\"Response\":{\"Error\":{\"Code\":\"FailedOperation\",\"Message\":\"quota used up\"}}}", -1, null);
        assertEquals("quota used up", box.getText().toString());
        // A null result with an exception leaves the previous text in place.
        text.recognizeResult(sdk, 2L, null, -1, new Exception("no network"));
        assertEquals("quota used up", box.getText().toString());
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        TextActivity text = open(makeAudio("tone.mp3", 3000, "-f", "lavfi", "-i", "sine=duration=3"), 3000);
        // Takes the screen's controller out of opened, so that only the closer passed below
        // destroys it and close() does not destroy it a second time. The caller activity stays in
        // the list.
        ActivityController<?> screen = opened.remove(opened.size() - 1);
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(text, players.get(players.size() - 1), R.id.ivMusicPlay,
                () -> screen.pause().stop().destroy());
    }

    /** Makes an input with ffmpeg under external storage, where speech.wav holds an espeak-ng phrase. */
    private static File makeAudio(String name, int durationMs, String... input) throws Exception {
        // External storage is both ffmpeg's working directory and the place where the output is
        // written, so the relative "speech.wav" in the input arguments resolves to the file
        // espeak-ng writes here.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        run(dir, "espeak-ng", "-w", "speech.wav", "hello world this is a test");
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(List.of(input));
        cmd.add(out.getPath());
        run(dir, cmd.toArray(new String[0]));
        // Registers durationMs for this path with ShadowMediaPlayer, so any player opened on the
        // file reports that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return out;
    }

    private static void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
        // Output goes to the test's console; a nonzero exit fails the test, with the command line
        // as the message.
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
    }

    /** Opens the screen through TextActivity.start, as the tools page does, and readies its player. */
    private TextActivity open(File audio, long durationMs) {
        // A plain Activity is the caller. The intent it started is replayed to build TextActivity,
        // so the extras are exactly those that TextActivity.Companion.start puts.
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        opened.add(caller);
        Activity tools = caller.get();
        TextActivity.Companion.start(tools, new MediaModel(audio.getPath(), audio.getName(), durationMs,
                audio.length()));
        Intent intent = shadowOf(tools).getNextStartedActivity();
        ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class, intent);
        opened.add(controller.setup());
        TextActivity text = controller.get();
        // The newest player is the one TextActivity just created. Firing its prepared listener
        // lets the screen go on as if the media had loaded.
        shadowOf(players.get(players.size() - 1)).invokePreparedListener();
        // crop_view has a width only after layout, and the drag arithmetic in the tests depends on
        // that width.
        Wait.until(() -> text.findViewById(R.id.crop_view).getWidth() > 0);
        return text;
    }

    /** Taps "识别文本" and waits for the text box to fill. */
    private static EditText recognise(TextActivity text) {
        // Any text at all ends the wait, including an error message; each test checks the content
        // itself.
        text.findViewById(R.id.tvSave).performClick();
        EditText box = text.findViewById(R.id.et_content);
        Wait.until(() -> box.length() > 0);
        return box;
    }

    /**
     * Sends one drag as down, move and up at the view's vertical middle, with event times 0, 50
     * and 100 ms after now.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
