/*
 * Signs in a VIP through TestUsers, opens the user center, and follows its change-password link
 * into ChangePasswordActivity. There it types the current password and the new one twice, then
 * waits for the screen to finish. It checks that the last backend request was the password update
 * and that UserManager's saved user now holds the hash of the new password.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.TestUsers;
import com.jaldedex.ringtone.maker.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Change password (ChangePasswordActivity from the user center, api/updatePswOnNew). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Test
    public void theStoredUserGetsTheNewHash() throws Exception {
        Backend.start().reset();
        UserManager.getInstance().logout();
        TestUsers.signInVip("changer01");
        UserActivity center = Robolectric.buildActivity(UserActivity.class).setup().get();
        Thread.sleep(250); // the user center ignores clicks within 200 ms of each other
        Ui.click(center, R.id.changePassword);
        Intent intent = shadowOf(center).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        // The current password has to be the one TestUsers signed in with, or the change is
        // refused.
        Ui.type(screen, R.id.login_password, TestUsers.PASSWORD);
        Ui.type(screen, R.id.login_password1, "newpass9");
        Ui.type(screen, R.id.login_password2, "newpass9");
        Ui.click(screen, R.id.change);
        Wait.until(screen::isFinishing);

        // The last recorded path must be the update call, so no other request was made after it.
        assertEquals("api/updatePswOnNew", Ui.paths().get(Ui.paths().size() - 1));
        assertEquals("changer01", UserManager.getInstance().getUser().getUsername());
        // The saved user keeps the hashed form, the same hash DigestUtils gives for the raw new
        // password.
        assertEquals(DigestUtils.hashPassword("newpass9"), UserManager.getInstance().getUser().getPassword());
    }
}
