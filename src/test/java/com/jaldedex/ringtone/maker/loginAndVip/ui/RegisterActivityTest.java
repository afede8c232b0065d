/*
 * Drives RegisterActivity, started through RegisterActivity.start so it gets the same intent a
 * real caller builds. It checks a successful register, a taken account, and the form rules that
 * refuse input before any request is sent. It also checks that the two policy links open
 * PrivacyActivity with the right titles. fill() only types and ticks, and each test taps register
 * itself.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;
import com.jaldedex.ringtone.maker.activity.PrivacyActivity;
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Register (RegisterActivity, which the app starts as its login entry). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        UserManager.getInstance().logout();
    }

    private RegisterActivity fill(String account, String password, String again, boolean agree) {
        // A bare Activity is the caller, so start()'s intent can be taken from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterActivity.start(caller, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        Ui.type(screen, R.id.et_account, account);
        Ui.type(screen, R.id.et_password, password);
        Ui.type(screen, R.id.et_password1, again);
        // The tick is optional so that the refused-input cases can leave it off.
        if (agree) {
            Ui.click(screen, R.id.agreeLayout);
        }
        return screen;
    }

    /**
     * EventBus subscriber that counts the UserEvents posted while it is registered.
     */
    public static class Events {
        int users;

        @Subscribe
        public void on(UserEvent e) {
            users++;
        }
    }

    @Test
    public void registerSavesTheUserPostsUserEventAndCloses() {
        Events events = new Events();
        // Unregistered in finally, so a failing assertion does not leave a subscriber on the
        // default bus for later tests.
        EventBus.getDefault().register(events);
        try {
            RegisterActivity screen = fill("newuser1", "secret1", "secret1", true);
            Ui.click(screen, R.id.registerBtn);
            Wait.until(screen::isFinishing);

            // No account was made beforehand here, so the register request is request 0.
            assertEquals(DigestUtils.hashPassword("secret1"), backend.requests().get(0).params.get("pwd"));
            assertEquals("newuser1", UserManager.getInstance().getUser().getUsername());
            assertEquals(DigestUtils.hashPassword("secret1"), UserManager.getInstance().getUser().getPassword());
            // Exactly one UserEvent is expected for one register.
            assertEquals(1, events.users);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void anExistingAccountGetsTheServersMessage() {
        // Creates the account first, so the screen's register gets the server's account-exists
        // answer.
        Ui.signUp("takenuser", "secret1", "1", "takenuser");
        RegisterActivity screen = fill("takenuser", "other12", "other12", true);
        Ui.click(screen, R.id.registerBtn);
        Wait.until(() -> Ui.dialogText().contains("账号已存在"));
        assertFalse(screen.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void shortOrMismatchedPasswordsAndAnUntickedAgreementAreRefused() {
        // Columns are account, password, confirmation, a non-empty value meaning tick the
        // agreement, and the expected message. For example, abc12 is 5 characters, one short of
        // the 6 minimum.
        String[][] cases = {
                {"shortpw1", "abc12", "abc12", "agree", "密码的长度不能少于6个字符"},
                {"mismatch", "secret1", "secret2", "agree", "密码不一致"},
                {"noagree1", "secret1", "secret1", "", "请阅读并勾选用户协议"},
        };
        for (String[] c : cases) {
            RegisterActivity screen = fill(c[0], c[1], c[2], !c[3].isEmpty());
            Ui.click(screen, R.id.registerBtn);
            // The expected message doubles as the failure text, so a failing case names itself.
            assertTrue(c[4], Ui.dialogText().contains(c[4]));
            assertFalse(screen.isFinishing());
        }
        // An empty request log proves that every refusal was decided on the device.
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void policyLinksOpenThePrivacyPolicyAndTheUserAgreement() {
        // The links work with the form left empty and unticked.
        RegisterActivity screen = fill("", "", "", false);
        Ui.click(screen, R.id.privacyPolicy);
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        Ui.click(screen, R.id.userAgreement);
        Intent agreement = shadowOf(screen).getNextStartedActivity();

        assertEquals("隐私政策", title(privacy));
        assertEquals("用户协议", title(agreement));
    }

    private static String title(Intent intent) {
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        // The title is read from the opened page's QMUI top bar, so it checks what the page shows,
        // not an extra in the intent.
        return ((QMUITopBarLayout) page.findViewById(R.id.topBar)).getTitleView().getText().toString();
    }
}
