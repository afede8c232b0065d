/*
 * Holds one lazily created instance whose user field mirrors a JSON copy in the user preferences
 * file, which is read once on first access. saveUser and logout change memory and storage
 * together. When nobody is signed in, the getters return empty values or a blank User. loadUser
 * asks the backend for the latest state; on a good answer it stores that state through saveUser
 * and then posts the event itself.
 */
package app.databinding.ui.list.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * The signed-in user: kept in memory and in SharedPreferences, refreshed from the backend. Every
 * change of the user posts a UserEvent.
 */
public class UserManager {
    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static UserManager instance;

    private User user;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
            // Passing false means first access posts no UserEvent.
            instance.loadUserFromStorage(false);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Reads the user kept on the device; notify posts a UserEvent afterwards.
     */
    public void loadUserFromStorage(boolean notify) {
        String json = prefs().getString(KEY_USER, null);
        // A missing or empty entry is read as nobody signed in.
        user = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
        if (notify) {
            EventBus.getDefault().post(new UserEvent());
        }
    }

    public void saveUser(User newUser) {
        user = newUser;
        // Memory changes first and apply writes to disk later, so reads in this process see the
        // new user at once. saveUser posts no UserEvent itself.
        prefs().edit().putString(KEY_USER, new Gson().toJson(newUser)).apply();
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    public boolean isLogin() {
        return user != null;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isVip() {
        // Only an isVip of exactly 1 counts; any other value, or no user, is not VIP.
        return user != null && user.getIsVip() == 1;
    }

    /**
     * The signed-in user, or a blank one when nobody is signed in (the user centre shows it).
     */
    public User getUser() {
        // Returns a new blank User on each call, so changes made to it are neither stored nor seen
        // by later callers.
        return user == null ? new User() : user;
    }

    public User getCurUser() {
        return getUser();
    }

    public String getUserId() {
        return user == null ? "" : user.getId();
    }

    public String getVipExpire() {
        return user == null ? "" : user.getVipExpire();
    }

    public int getVipTimes() {
        return user == null ? 0 : user.getVipTimes();
    }

    public String getPayOrderCode() {
        return user == null ? "" : user.getPayOrderCode();
    }

    /**
     * Asks the backend for the signed-in user's current state (VIP and so on); the stored password
     * digest is kept. Nothing happens when nobody is signed in.
     */
    public void loadUser() {
        if (user == null) {
            return;
        }
        // Taken before the request, so the digest that is sent is the same one put back on the
        // fresh user.
        final String password = user.getPassword();
        // Results are observed on the main thread, so saveUser and the UserEvent run there.
        RxHttp.postForm("api/userIsVip")
                .add("appid", "YOUR_APP_ID")
                .add("username", user.getUsername())
                .add("pwd", password)
                .add("packageName", "com.jaldedex.ringtone.maker")
                .asClass(ApiModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // The user check drops an answer that arrives after logout, so a late reply
                    // cannot sign the user back in.
                    if (model.getCode() == 200 && model.getObj() != null && user != null) {
                        User fresh = model.getObj();
                        fresh.setPassword(password);
                        saveUser(fresh);
                        EventBus.getDefault().post(new UserEvent());
                    }
                }, Throwable::printStackTrace);
    }

    public void refreshUser() {
        loadUser();
    }
}
