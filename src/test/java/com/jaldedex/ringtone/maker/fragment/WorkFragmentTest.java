/*
 * Exercises the works page of MainActivity against files written into App's audio folder by a
 * local ffmpeg. Each test makes its works with work(), opens the third tab through openWorks(),
 * and then drives the row actions. Tapping a row sets the ringtone. A long-press opens a bottom
 * sheet whose rename and delete lead to further dialogs. openWorks stores the screen in the main
 * field, and later assertions read the screen from there, so it must run first. The view-tree
 * helpers share find(), which tries each direct child with the function it is given and stops at
 * the first non-null answer.
 */
package com.jaldedex.ringtone.maker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.ui.PrivacyTipFragment;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.activity.MainActivity;
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The works page (MainActivity's third tab): list, ringtone, rename, delete, login link. */
@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The user is signed out so that the works page shows its login link and no account state
        // carries over.
        Backend.start().reset();
        UserManager.getInstance().logout();
    }

    @Test
    public void listsWorksAndSetsTheTappedOneAsRingtone() throws Exception {
        File older = work("older.mp3");
        File newer = work("newer.wav");
        // Makes newer one minute (60000 ms) later than older. The list puts the latest first, so
        // newer.wav is row 0 and older.mp3 is row 1.
        newer.setLastModified(older.lastModified() + 60000);
        RecyclerView list = openWorks(2);
        assertEquals("newer.wav", title(list, 0));
        assertEquals("older.mp3", title(list, 1));

        // Taps the title of row 1, the older file. The checks then need both the success toast and
        // the system default ringtone pointing at that file's URI.
        row(list, 1).findViewById(R.id.tv_title).performClick();
        Wait.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Uri.fromFile(older), RingtoneManager.getActualDefaultRingtoneUri(
                RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void renameMovesTheFileToTheNewName() throws Exception {
        File file = work("song.mp3");
        RecyclerView list = openWorks(1);
        rename(list, "ring");
        File moved = new File(App.getInstance().getAudioPath(), "ring.mp3");
        assertTrue(moved.exists());
        assertFalse(file.exists());
        assertEquals("ring.mp3", title(list, 0));
    }

    @Test
    public void renameThatFailsKeepsFileAndRow() throws Exception {
        File file = work("song.mp3");
        RecyclerView list = openWorks(1);
        // a folder that doesn't exist: the move fails
        rename(list, "no/such");
        // The error toast is not enough: the original file and its row title must also be
        // unchanged.
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        assertEquals("song.mp3", title(list, 0));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        File file = work("song.mp3");
        RecyclerView list = openWorks(1);
        longPress(list, "删除");
        // Delete asks first through a PrivacyTipFragment found by tag, and the file stays on disk
        // until its title view is clicked.
        PrivacyTipFragment ask = (PrivacyTipFragment) main.getSupportFragmentManager()
                .findFragmentByTag("PrivacyTipFragment");
        assertNotNull(ask);
        assertTrue(file.exists());
        ask.getDialog().findViewById(R.id.title).performClick();
        // Waits on the adapter's item count rather than child views, because the row leaves the
        // adapter once the delete completes.
        Wait.until(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewEmpty).getVisibility());
    }

    @Test
    public void withoutStorageAccessTheEmptyViewShows() throws Exception {
        work("song.mp3");
        // Puts the all-files-access app op in the errored mode for this app's uid, so the works
        // page sees no storage access even though a file exists.
        RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        // -1 skips the row wait because no list is expected to load.
        openWorks(-1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.viewWorkList).getVisibility());
    }

    @Test
    public void loginLinkOpensRegisterAndTheLoginHidesIt() {
        openWorks(-1);
        View login = main.findViewById(R.id.tvLogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        // Login is reached through RegisterActivity, which the click starts.
        login.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.et_account)).setText("worker1");
        ((EditText) register.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.et_password1)).setText("secret1");
        // Registering needs the agreement ticked first. A successful register signs the user in,
        // and the works page then hides its link.
        register.findViewById(R.id.agreeLayout).performClick();
        register.findViewById(R.id.registerBtn).performClick();
        Wait.until(() -> login.getVisibility() == View.GONE);
        assertTrue(UserManager.getInstance().isLogin());
    }

    /** A 1 s tone saved as a work in Music/<app name>. */
    private static File work(String name) throws Exception {
        // The extension of name chooses the container ffmpeg writes. -y overwrites a leftover
        // file, and the lavfi sine source gives a 440 Hz tone lasting 1 s.
        File file = new File(App.getInstance().getAudioPath(), name);
        java.lang.Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=1", file.getAbsolutePath()).inheritIO().start();
        // A missing ffmpeg binary or a failed encode fails the test here, before any screen is
        // built.
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /** Starts the main screen and taps the works tab; waits for that many rows (-1: none loads). */
    private RecyclerView openWorks(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<QMUITabView> tabs = new ArrayList<>();
        collectTabs(main.findViewById(R.id.tabs), tabs);
        // Index 2 is the third QMUITabView in depth-first order under R.id.tabs, which is the
        // works tab.
        tap(tabs.get(2));
        RecyclerView list = main.findViewById(R.id.recycler_work);
        if (rows >= 0) {
            // Counts laid-out child views, so it works only while every row fits on screen.
            Wait.until(() -> list.getChildCount() == rows);
        }
        return list;
    }

    /** Long-presses the first row and picks an action of the bottom sheet. */
    private static void longPress(RecyclerView list, String action) {
        row(list, 0).performLongClick();
        // The long-press shows the bottom sheet as the newest dialog, and the action is picked by
        // its exact label.
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(RecyclerView list, String name) {
        longPress(list, "重命名");
        // After rename is picked, the input dialog is the newest dialog, and its first EditText
        // takes the name.
        Dialog input = ShadowDialog.getLatestDialog();
        View root = input.getWindow().getDecorView();
        ((EditText) ofClass(root, EditText.class)).setText(name);
        withText(root, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int i) {
        // findViewByPosition gives null for a row that is not laid out, so callers only ask for
        // visible rows.
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString();
    }

    /** QMUI's tabs take taps from their touch events, not from performClick. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at (5, 5), inside the tab's bounds, which the tab reads as
        // a tap. The idle then delivers the tab switch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTabs(View view, List<QMUITabView> out) {
        // Collection does not descend into a QMUITabView, so only the tabs themselves are
        // gathered, in tree order.
        if (view instanceof QMUITabView) {
            out.add((QMUITabView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View withText(View view, String text) {
        // Checks the view itself before its children, so the outermost matching TextView wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        return find(view, v -> withText(v, text));
    }

    private static View ofClass(View view, Class<?> type) {
        return type.isInstance(view) ? view : find(view, v -> ofClass(v, type));
    }

    /**
     * Only direct children are passed to the function. Recursion happens because withText and
     * ofClass call back into find.
     */
    private static View find(View view, java.util.function.Function<View, View> in) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = in.apply(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
