/*
 * Drives LoginActivity against the local Backend, with an unpaid account registered in setUp. The
 * tests cover the buy path from RegisterActivity on to the VIP center, two quick taps that must
 * leave no dialog behind, and a wrong password that keeps the screen open and the user signed out.
 * login() only types, ticks and taps. Callers wait for the outcome themselves.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

/** Log in with account and password (LoginActivity, api/dologin). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        UserManager.getInstance().logout();
        // an unpaid account that exists on the backend
        Ui.signUp("plainuser", "secret1", "1", "plainuser");
    }

    /**
     * Ticks the agreement before tapping login. Without that tick, login does not go through.
     */
    private LoginActivity login(Intent intent, String account, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Ui.type(screen, R.id.et_account, account);
        Ui.type(screen, R.id.et_password, password);
        Ui.click(screen, R.id.agreeLayout);
        Ui.click(screen, R.id.login);
        return screen;
    }

    @Test
    public void buyingUserLogsInFromRegisterAndGoesOnToTheVipCenter() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VipCenterActivity.start(caller); // nobody signed in: the register screen, in buy mode
        Intent toRegister = shadowOf(caller).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // The top bar's right text is the password-login link that starts LoginActivity.
        Ui.click(register, R.id.top_bar_right_text); // 密码登录
        Intent toLogin = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity screen = login(toLogin, "plainuser", "secret1");
        Wait.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Request 0 is the signUp from setUp and request 1 is this login, whose pwd went out
        // hashed, not raw.
        assertEquals(DigestUtils.hashPassword("secret1"), backend.requests().get(1).params.get("pwd"));
        assertEquals("plainuser", UserManager.getInstance().getUser().getUsername());
        assertEquals(VipCenterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Handing RESULT_OK back to the register screen must close it too, so the user lands in
        // the VIP center with no login screens left behind.
        shadowOf(register).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertTrue(register.isFinishing());
    }

    /** Two quick taps: once both answers are in, no wait dialog stays, and a second later no tip. */
    @Test
    public void twoQuickTapsLeaveNoDialogBehind() {
        // Built without an intent, so this is not buy mode.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.type(screen, R.id.et_account, "plainuser");
        Ui.type(screen, R.id.et_password, "wrong12");
        Ui.click(screen, R.id.agreeLayout);
        // Both clicks run without idling between them, so two login requests are in flight at
        // once.
        screen.findViewById(R.id.login).performClick();
        screen.findViewById(R.id.login).performClick();
        // One error dialog per answer. Waiting for two makes sure both answers have come back
        // before the wait dialog is checked.
        Wait.until(() -> VipCenterActivityTest.dialogsShownWith("账号或密码错误") == 2);
        assertFalse(VipCenterActivityTest.dialogWith("正在登录..."));
        // Advances the main looper's clock by 1100 ms so that timed dismissals have run. Then no
        // shown dialog may still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aWrongPasswordGetsTheServersMessage() {
        // An empty intent is plain login, with no buy extra.
        LoginActivity screen = login(new Intent(), "plainuser", "wrong12");
        Wait.until(() -> Ui.dialogText().contains("账号或密码错误"));
        assertFalse(screen.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
