/*
 * Drives VipFeedbackActivity under Robolectric against the shared Backend server. Screenshots are
 * made as real image files, picked through MediaPickerActivity and returned to the screen. The
 * send button then uploads each screenshot and saves the feedback. The screen is built in setUp
 * while signed out, so each test signs in itself and the login check can be tried. The sent data
 * is checked by reading the backend's requests back by path.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ui.list.media.UserManager;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

/** VIP feedback with screenshots from the picker, text and contact. */
@RunWith(RobolectricTestRunner.class)
public class VipFeedbackActivityTest {
    private ActivityController<VipFeedbackActivity> controller;
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        // The server is shared by every test in the process, so its requests and accounts are
        // cleared first.
        backend.reset();
        UserManager.getInstance().logout();
        controller = Robolectric.buildActivity(VipFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipFeedbackActivity.class)).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void sendsPickedScreenshotsTextAndContact() throws Exception {
        TestUsers.signIn("unhappy");
        VipFeedbackActivity feedback = controller.get();
        // Three pictures fill the limit the picker was opened with.
        List<MediaModel> picked = pickScreenshots(feedback, "a.png", "b.png", "c.png");
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.img3Layout).getVisibility());

        // a fourth is refused; removing the first leaves the other two in order
        feedback.findViewById(R.id.addImage).performClick();
        // The fourth add starts no picker and shows a limit tip instead.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertTrue(VipCenterActivityTest.dialogWith("最多上传3张截图哦"));
        // Removing the first of three moves the other two up, so the third slot hides.
        feedback.findViewById(R.id.deleteImg1).performClick();
        assertEquals(View.GONE, feedback.findViewById(R.id.img3Layout).getVisibility());

        ((EditText) feedback.findViewById(R.id.content)).setText("付款后没有开通会员");
        ((EditText) feedback.findViewById(R.id.contact)).setText("13800000000");
        feedback.findViewById(R.id.top_bar_right_image).performClick();
        // Sending runs in the background; the screen closes once the feedback is saved.
        Wait.until(feedback::isFinishing);

        List<Backend.Request> uploads = requests("api/uploadImage");
        // Only b.png and c.png are uploaded, one request each, in picked order.
        assertEquals(2, uploads.size());
        for (int i = 0; i < 2; i++) {
            File sent = new File(picked.get(i + 1).getPath());
            assertEquals(sent.getName(), uploads.get(i).params.get("file"));
            // file.size is the length the backend read from the multipart part; it equals the
            // file's byte count only if the whole file was sent.
            assertEquals(String.valueOf(sent.length()), uploads.get(i).params.get("file.size"));
        }
        Backend.Request saved = requests("api/saveContact").get(0);
        // imgs joins the upload answers with a comma in upload order; the backend numbers uploads
        // 1 and 2 and names each after its file.
        assertEquals("http://127.0.0.1:18766/uploads/1-" + picked.get(1).getName()
                + ",http://127.0.0.1:18766/uploads/2-" + picked.get(2).getName(), saved.params.get("imgs"));
        assertEquals("付款后没有开通会员", saved.params.get("content"));
        assertEquals("13800000000", saved.params.get("contact"));
        assertEquals("unhappy", saved.params.get("accountName"));
    }

    @Test
    public void aFailedUploadSaysSoAndTakesTheWaitDialogAway() throws Exception {
        TestUsers.signIn("unlucky");
        VipFeedbackActivity feedback = controller.get();
        pickScreenshots(feedback, "shot.png");
        // Refusal is switched on after picking and before sending, so only the upload fails.
        backend.setUploadsRefused(true);
        ((EditText) feedback.findViewById(R.id.content)).setText("付款后没有开通会员");
        ((EditText) feedback.findViewById(R.id.contact)).setText("13800000000");
        feedback.findViewById(R.id.top_bar_right_image).performClick();
        // dialogsShownWith still counts the failure tip after it has timed out and gone.
        Wait.until(() -> VipCenterActivityTest.dialogsShownWith("图片上传失败") > 0);
        // The wait dialog must be gone, the screen must stay open and nothing may be saved.
        assertFalse(VipCenterActivityTest.dialogWith("请稍后..."));
        assertFalse(feedback.isFinishing());
        assertTrue(requests("api/saveContact").isEmpty());
    }

    /** Makes the named screenshots under Pictures and picks them all with the picker screen. */
    private static List<MediaModel> pickScreenshots(VipFeedbackActivity feedback, String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        for (String name : names) {
            // ffmpeg must be on the PATH. It writes a one-frame 16x16 red image per name and
            // overwrites any left over (-y); a nonzero exit fails the test.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                    "color=c=red:s=16x16", "-frames:v", "1", new File(dir, name).getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        feedback.findViewById(R.id.addImage).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        MediaPickerParameter parameter = (MediaPickerParameter) pick.getSerializableExtra(MediaPickerActivity.EXTRA_PARAMETER);
        // The screen opens the picker with a limit of 3 screenshots.
        assertEquals(3, parameter.getMax());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(com.doris.media.picker.R.id.media_picker_list);
        // One row per made file; every row is tapped, so every file is selected.
        Wait.until(() -> list.getChildCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            list.getChildAt(i).performClick();
        }
        picker.findViewById(com.doris.media.picker.R.id.media_picker_confirm).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        // Robolectric does not pass the picker's result back, so it is delivered here with the
        // picker's own result code and intent.
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), result);
        // The models the screen received, used to check the names and sizes of the uploads.
        return result.getParcelableArrayListExtra(MediaPickerActivity.EXTRA_RESULT);
    }

    @Test
    public void refusesWithoutLoginTextOrContact() {
        VipFeedbackActivity feedback = controller.get();
        View send = feedback.findViewById(R.id.top_bar_right_image);
        ((EditText) feedback.findViewById(R.id.content)).setText("问题");
        ((EditText) feedback.findViewById(R.id.contact)).setText("qq 10000");
        send.performClick();
        // Signed out, send stops at the login tip.
        assertTrue(VipCenterActivityTest.dialogWith("您还未登录哦"));

        TestUsers.signIn("terse");
        ((EditText) feedback.findViewById(R.id.content)).setText("");
        // Empty content and then empty contact each stop the send with their own tip, and no
        // request is made.
        send.performClick();
        assertTrue(VipCenterActivityTest.dialogWith("请输入反馈内容"));
        ((EditText) feedback.findViewById(R.id.content)).setText("问题");
        ((EditText) feedback.findViewById(R.id.contact)).setText("");
        send.performClick();
        assertTrue(VipCenterActivityTest.dialogWith("请输入联系方式"));
        assertFalse(feedback.isFinishing());
        assertTrue(requests("api/uploadImage").isEmpty());
        assertTrue(requests("api/saveContact").isEmpty());
    }

    private List<Backend.Request> requests(String path) {
        return backend.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }
}
