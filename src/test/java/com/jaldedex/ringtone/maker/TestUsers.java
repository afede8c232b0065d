/*
 * Creates signed-in users for tests by calling the register and login endpoints through RxHttp,
 * blocking for each answer, then saving the returned User with UserManager. Both methods hash
 * PASSWORD with DigestUtils before sending and store the hash, not the plain password, on the
 * User. signInVip starts Backend itself so it can call makeVip between register and login, which
 * means the login answer already carries the membership.
 */
package com.jaldedex.ringtone.maker;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;

import backend.Backend;
import rxhttp.wrapper.param.RxHttp;

/** Users that tests sign in with, made on the backend stand-in through the app's own HTTP client. */
public final class TestUsers {
    public static final String PASSWORD = "secret1";

    private TestUsers() {
    }

    /** Registers and signs in a user that the test itself makes VIP (a year member, 365 days). */
    public static User signInVip(String username) {
        Backend backend = Backend.start();
        String hash = DigestUtils.hashPassword(PASSWORD);
        RxHttp.postForm("api/doRegister").add("username", username).add("pwd", hash)
                .add("loginType", "1").asClass(ApiModel.class).blockingFirst();
        backend.makeVip(username, "4", "365");
        User user = RxHttp.postForm("api/dologin").add("username", username).add("pwd", hash)
                .asClass(ApiModel.class).blockingFirst().getObj();
        user.setPassword(hash);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** Registers and signs in a user that is not VIP. */
    public static User signIn(String username) {
        String hash = DigestUtils.hashPassword(PASSWORD);
        User user = RxHttp.postForm("api/doRegister").add("username", username).add("pwd", hash)
                .add("loginType", "1").asClass(ApiModel.class).blockingFirst().getObj();
        user.setPassword(hash);
        UserManager.getInstance().saveUser(user);
        return user;
    }
}
