/*
 * Exercises the user center: its fields for a VIP, a signed-out user and a user signed up with
 * login type 2, plus renewing, logging out and deleting the account. The screen ignores a click
 * that comes within 200 ms of the previous one in real time, so tap() sleeps first. setUp also
 * sleeps and idles, so that a late user load from an earlier test lands before the sign-out.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The user center (UserActivity, the "mine" screen). */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws InterruptedException {
        // an earlier test's user load may still answer: let it land before the sign-out
        Thread.sleep(300);
        // Delivers the late answer now, so it cannot overwrite the user state this test sets up.
        shadowOf(Looper.getMainLooper()).idle();
        backend = Backend.start();
        backend.reset();
        UserManager.getInstance().logout();
    }

    /** Clicks as a person does: the screen ignores a second click within 200 ms of real time. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // 250 ms is safely past the 200 ms window.
        Thread.sleep(250);
        Ui.click(a, id);
    }

    @Test
    public void mineButtonShowsTheVipUserWithTypeAndDays() {
        TestUsers.signInVip("vipuser01"); // a year member with 365 days left
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the VIP query, so the main screen has the member state before the user center
        // is opened.
        Wait.until(() -> Ui.paths().contains("api/userIsVip"));
        Ui.click(main, R.id.ivMine);
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, intent).setup().get();

        assertEquals("vipuser01", Ui.text(screen, R.id.nick));
        assertEquals("vipuser01", Ui.text(screen, R.id.username));
        assertEquals("已开通会员", Ui.text(screen, R.id.vipState));
        assertEquals("年度会员", Ui.text(screen, R.id.vipType));
        assertEquals("365", Ui.text(screen, R.id.vipAvailableDays));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.changePassword).getVisibility());
    }

    @Test
    public void signedOutTheMineButtonShowsANonMember() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nobody is signed in because of setUp, so the center shows the non-member state and the
        // renew button.
        Ui.click(main, R.id.ivMine);
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        assertEquals("未开通会员", Ui.text(screen, R.id.vipState));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.continueVip).getVisibility());
    }

    @Test
    public void wechatUserShowsNicknameAndRenewOpensTheVipCenterThenShowsTheNewState() throws Exception {
        // Signed up with login type 2 and saved directly, without a login screen. The nickname
        // then fills both name fields, and change password is hidden.
        UserManager.getInstance().saveUser(Ui.signUp("openid-1", "openid-1", "2", "小明"));

        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("小明", Ui.text(screen, R.id.nick));
        assertEquals("小明", Ui.text(screen, R.id.username));
        assertEquals(View.GONE, screen.findViewById(R.id.changePassword).getVisibility());
        assertEquals("未开通会员", Ui.text(screen, R.id.vipState));
        assertEquals("普通用户", Ui.text(screen, R.id.vipType));
        assertEquals("0", Ui.text(screen, R.id.vipAvailableDays));

        tap(screen, R.id.continueVip);
        Intent toVip = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), toVip.getComponent().getClassName());
        // paid there (a permanent member), the VIP center refreshes the user and returns OK
        backend.makeVip("openid-1", "0", "");
        // Reloads the user and waits until it reads as VIP before returning the result, so the
        // screen's refresh on RESULT_OK sees the new state.
        UserManager.getInstance().loadUser();
        Wait.until(UserManager.getInstance()::isVip);
        shadowOf(screen).receiveResult(toVip, Activity.RESULT_OK, null);
        assertEquals("已开通会员", Ui.text(screen, R.id.vipState));
        assertEquals("永久会员", Ui.text(screen, R.id.vipType));
        assertEquals("长期", Ui.text(screen, R.id.vipAvailableDays));
    }

    @Test
    public void logOutClearsTheUser() throws Exception {
        TestUsers.signInVip("leaver01");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Logging out clears UserManager and finishes the screen.
        tap(screen, R.id.loginOut);
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteAccountAsksThenCallsDelAccountAndLogsOut() throws Exception {
        TestUsers.signInVip("goner001");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        tap(screen, R.id.delAccount);
        assertTrue(Ui.dialogText().contains("注销账号不是退出登录"));
        // Cancelling must send nothing, so no delAccount path may appear.
        Ui.clickInDialog("取消");
        assertFalse(Ui.paths().contains("api/delAccount"));

        tap(screen, R.id.delAccount);
        // The second attempt confirms. The screen then finishes after the delete call, signed out,
        // with a toast.
        Ui.clickInDialog("注销");
        Wait.until(screen::isFinishing);
        assertEquals("api/delAccount", Ui.paths().get(Ui.paths().size() - 1));
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }
}
