/*
 * Registers an unpaid account on the backend, then logs in through LoginPasswordActivity started
 * with the buy extra. It checks that the login request carried the username and password in a form
 * other than the raw values, that UserManager saved the user the response carried, and that the
 * screen returned OK and went on to VipCenterActivity.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Log in through the auth API (LoginPasswordActivity, api/doLoginOnNew, started by its own intent). */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordActivityTest {
    @Test
    public void encryptedSignedLoginSavesTheUserAndABuyerGoesOnToTheVipCenter() {
        Backend backend = Backend.start();
        backend.reset();
        UserManager.getInstance().logout();
        // an unpaid account, registered on this device (the stand-in answers auth calls for that session)
        Ui.signUp("authuser1", "secret1", "1", "authuser1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class)
                .putExtra("isBuy", true);
        LoginPasswordActivity screen = Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
        Ui.type(screen, R.id.login_account, "authuser1");
        Ui.type(screen, R.id.login_password, "secret1");
        // login_policy is the agreement tick for this screen.
        Ui.click(screen, R.id.login_policy);
        Ui.click(screen, R.id.login);
        Wait.until(screen::isFinishing);

        // Request 0 is the signUp, so request 1 is the login.
        Backend.Request sent = backend.requests().get(1);
        assertEquals("api/doLoginOnNew", sent.path);
        // HeaderInterceptor sent the values RSA-encrypted
        assertNotEquals("authuser1", sent.params.get("username"));
        // Not even the hashed password goes out as is.
        assertNotEquals(DigestUtils.hashPassword("secret1"), sent.params.get("pwd"));
        // ResponseInterceptor checked the signature and handed the user on
        assertEquals("authuser1", UserManager.getInstance().getUser().getUsername());
        // The saved user holds the hash of the password, as after register or login.
        assertEquals(DigestUtils.hashPassword("secret1"), UserManager.getInstance().getUser().getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(VipCenterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
