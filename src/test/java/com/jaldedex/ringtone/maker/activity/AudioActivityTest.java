/*
 * Robolectric tests for the screen that extracts a video's audio track, over a chosen range and in
 * a chosen format. open() builds a 4 s test video with ffmpeg and starts the screen from the
 * intent that AudioActivity.Companion.start fires. It also prepares the audio preview player.
 * save() clicks save, waits for the screen to finish and returns the single file written under the
 * app's music folder. Each test signs in a VIP and clears old outputs, so that exactly one new
 * file can be asserted.
 */
package com.jaldedex.ringtone.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ui.list.media.UserManager;

import cn.jzvd.Jzvd;

import com.doris.media.picker.model.MediaModel;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.view.CropView;
import com.jaldedex.ringtone.maker.view.CustomJzvdStd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Extract the audio of a video, a range of it in the chosen format. */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    /**
     * These ffmpeg arguments add a 4 s sine input as the video's sound, and -shortest ends the
     * output at the shorter stream.
     */
    private static final String[] SOUND = {"-f", "lavfi", "-i", "sine=duration=4", "-shortest"};
    private List<MediaPlayer> players;
    private ActivityController<AudioActivity> screen;

    @Before
    public void setUp() {
        Backend.start().reset();
        UserManager.getInstance().logout();
        TestUsers.signInVip("audio-vip");
        FfmpegFiles.clearOutputs();
        players = FfmpegFiles.capturePlayers();
    }

    @After
    public void tearDown() {
        // as the system does with a finished screen: it leaves the event bus
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Makes a 4 s video (with sound if given) and opens the screen as the tools page does with it. */
    private AudioActivity open(String... sound) {
        List<String> args = new ArrayList<>(List.of("-f", "lavfi", "-i", "testsrc=duration=4:size=160x120"));
        args.addAll(List.of(sound));
        MediaModel video = FfmpegFiles.make("clip.mp4", args.toArray(new String[0]));
        // The list is cleared so that get(0) is this screen's preview player, even when a test
        // opens a second screen after the first.
        players.clear();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AudioActivity.Companion.start(caller, video);
        // The screen is built from the intent that start() actually fired, so it receives the
        // video exactly as the caller passed it.
        screen = Robolectric.buildActivity(AudioActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        shadowOf(players.get(0)).invokePreparedListener();
        Wait.until(() -> true);
        return screen.get();
    }

    private File save(AudioActivity audio) {
        audio.findViewById(R.id.tvSave).performClick();
        // The screen finishes only after the file is written, so waiting on isFinishing orders the
        // outputs check after the save.
        Wait.until(audio::isFinishing);
        File[] out = FfmpegFiles.outputs();
        assertEquals(1, out.length);
        return out[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void chooseFormat(AudioActivity audio, int position) {
        RecyclerView formats = audio.findViewById(R.id.recycler_transform);
        // Positions follow the format list; the tests show that 0 is mp3 (the default), 1 is wav
        // and 2 is aac.
        formats.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theVideoPlaysAndSavingWritesTheRangeOfItsAudioInTheChosenFormat() {
        AudioActivity audio = open(SOUND);
        MediaPlayer preview = players.get(0);
        assertEquals("00:04", text(audio, R.id.tvTotalTime));

        // the audio preview plays until the video starts
        audio.findViewById(R.id.qib_play).performClick();
        assertTrue(preview.isPlaying());
        CustomJzvdStd player = audio.findViewById(R.id.mpVideo);
        player.startButton.performClick();
        // the device's part: the texture gets its surface, the file is prepared, the first frame shows
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        Wait.until(() -> player.state == Jzvd.STATE_PREPARED);
        // The video player is the one created last, after the preview player.
        MediaPlayer videoPlayer = players.get(players.size() - 1);
        shadowOf(videoPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        Wait.until(() -> player.state == Jzvd.STATE_PLAYING);
        assertTrue(videoPlayer.isPlaying());
        // Starting the video pauses the audio preview, so the two never play together.
        assertFalse(preview.isPlaying());

        CropView crop = audio.findViewById(R.id.crop_view);
        // With a 4000 ms bar, the start handle moves 0→1050 and the end handle 4000→3050. The
        // labels show whole seconds: 00:01, 00:03, and a 00:02 range.
        FfmpegFiles.drag(crop, 4000, 0, 1050);
        FfmpegFiles.drag(crop, 4000, 4000, 3050);
        assertEquals("00:01", text(audio, R.id.tvCheckStartTime));
        assertEquals("00:03", text(audio, R.id.tvCheckEndTime));
        assertEquals("00:02", text(audio, R.id.tvCropTime));
        chooseFormat(audio, 1);
        // half volume, for the preview and the file
        ((SeekBar) audio.findViewById(R.id.sbVolume)).setProgress(50);
        assertEquals(0.5f, shadowOf(preview).getLeftVolume(), 0.001);

        File wav = save(audio);
        assertTrue(wav.getName().endsWith(".wav"));
        assertEquals("wav", FfmpegFiles.probe(wav, "format=format_name"));
        assertEquals("pcm_s16le\naudio", FfmpegFiles.probe(wav, "stream=codec_name,codec_type"));
        assertEquals(2.0, FfmpegFiles.duration(wav), 0.1);
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // Halving the amplitude lowers the level by 20·log10(0.5) ≈ −6 dB. The reference is the
        // same 1–3 s span of the source, selected by -ss 1 -t 2.
        assertEquals(-6.0, FfmpegFiles.meanVolume(wav) - FfmpegFiles.meanVolume(video, "-ss", "1", "-t", "2"), 0.5);
    }

    @Test
    public void pausedPreviewKeepsItsPlaceAndClosingReleasesThePlayer() throws Exception {
        AudioActivity audio = open(SOUND);
        FfmpegFiles.pausesInPlaceAndReleasesOnClose(audio, players.get(0), R.id.qib_play, () -> {
            // screen is set to null after destroying it, so that tearDown does not destroy it a
            // second time.
            screen.pause().stop().destroy();
            screen = null;
        });
    }

    @Test
    public void mp3IsChosenFirstAndAacWritesAnAdtsFile() {
        // No format or range is chosen, so the default mp3 covers the whole 4 s.
        File mp3 = save(open(SOUND));
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertEquals("mp3\naudio", FfmpegFiles.probe(mp3, "stream=codec_name,codec_type"));
        assertEquals(4.0, FfmpegFiles.duration(mp3), 0.2);
        // The first screen is destroyed before the second opens, so that only one screen is on the
        // event bus.
        screen.pause().stop().destroy();

        FfmpegFiles.clearOutputs();
        AudioActivity audio = open(SOUND);
        chooseFormat(audio, 2);
        File aac = save(audio);
        assertTrue(aac.getName().endsWith(".aac"));
        assertEquals("aac", FfmpegFiles.probe(aac, "format=format_name"));
        assertEquals("aac\naudio", FfmpegFiles.probe(aac, "stream=codec_name,codec_type"));
    }

    @Test
    public void aVideoWithoutSoundShowsTheErrorAndStays() {
        // With no arguments, the video has no audio stream at all.
        AudioActivity audio = open();
        audio.findViewById(R.id.tvSave).performClick();
        Wait.until(() -> FfmpegFiles.dialogSaid("音频有误或已被处理过！"));
        assertNull(audio.getSupportFragmentManager().findFragmentByTag("ImageFragment"));
        assertFalse(audio.isFinishing());
        // The error dialog shows, no fragment with that tag is added, the screen stays open and no
        // file is written.
        assertEquals(0, FfmpegFiles.outputs().length);
    }
}
