/*
 * Robolectric tests that CropActivity's save goes through the VIP gate. setUp resets the backend,
 * signs out, loads the function switches the way the main screen does, and writes a 3 s 440 Hz
 * sine to gate.mp3, registered as 3000 ms with the shadow player. openCropAndSave builds the crop
 * screen from the intent its starter would send, prepares the player and taps save. A VIP gets a 3
 * s MP3 in the app's audio path; a signed-out user is sent to RegisterActivity and a plain user to
 * VipCenterActivity, and neither gets a file.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity;
import com.jaldedex.ringtone.maker.loginAndVip.ui.VipCenterActivity;
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils;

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

import backend.Backend;

/** The VIP gate in front of a tool's save, driven from the crop screen's save button. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {
    /**
     * Players created during a test, in creation order; openCropAndSave clears the list so that
     * index 0 is always its own screen's player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File input;

    @Before
    public void setUp() throws Exception {
        Backend.start().reset();
        UserManager.getInstance().logout();
        // the switches as the main screen loads them: saving needs VIP
        FuncSwitchUtils.loadSwitchData();
        // Switch loading finishes asynchronously, so the test waits until the saved referer is
        // non-empty before any save is tried.
        Wait.until(() -> !FuncSwitchUtils.getSavedReferer().isEmpty());
        input = new File(Environment.getExternalStorageDirectory(), "gate.mp3");
        input.getParentFile().mkdirs();
        // ffmpeg must exit with 0, or setUp fails before any test runs.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3", input.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(input.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Screens left open would still take the EventBus events of the next test. */
    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy);
    }

    @Test
    public void vipSaveRunsTheCrop() throws Exception {
        TestUsers.signInVip("gate-vip");
        CropActivity crop = openCropAndSave();
        Wait.until(crop::isFinishing);
        // Only .mp3 outputs count; exactly one is expected.
        File[] out = new File(App.getInstance().getAudioPath()).listFiles((d, n) -> n.endsWith(".mp3"));
        assertEquals(1, out.length);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out[0].getPath()).start();
        // With csv=p=0, ffprobe prints the bare duration. Within 0.1 s of 3.0 means the saved crop
        // kept the input's whole 3 s.
        double seconds = Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim());
        assertEquals(3.0, seconds, 0.1);
    }

    @Test
    public void loggedOutGoesToLoginAndNonVipToTheVipCenter() {
        // setUp signed out, so this first save is made with no user.
        Intent next = shadowOf(openCropAndSave()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        TestUsers.signIn("gate-plain");
        // A second crop screen in the same test; players was cleared, so index 0 is this screen's
        // player.
        CropActivity crop = openCropAndSave();
        next = shadowOf(crop).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        // The non-VIP save neither finishes the screen nor writes anything.
        assertFalse(crop.isFinishing());
        File[] out = new File(App.getInstance().getAudioPath()).listFiles();
        // listFiles returns null when the folder does not exist, so both null and an empty array
        // mean that nothing was written.
        assertTrue(out == null || out.length == 0);
    }

    private CropActivity openCropAndSave() {
        players.clear();
        // what CropActivity.Starter sends after the picker
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("Model", new MediaModel(input.getPath(), "gate.mp3", 3000, input.length()));
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        opened.add(controller);
        CropActivity crop = controller.get();
        // Fires the prepared listener of the player this screen created, so the screen goes on as
        // if the file had loaded before save is tapped.
        shadowOf(players.get(0)).invokePreparedListener();
        crop.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> true);
        return crop;
    }
}
