/*
 * Static helpers shared by the account tests. signUp registers straight through the app's RxHttp
 * client. type and click work on views by id, with click idling the main looper afterwards.
 * dialogText and clickInDialog always act on the newest dialog. paths lists the paths of the
 * backend's recorded requests. Nothing is held between calls.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.databinding.ui.list.media.DigestUtils;

import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import rxhttp.wrapper.param.RxHttp;

/** For the account tests: accounts on the backend, typing and clicking, the latest dialog, backend paths. */
final class Ui {
    private Ui() {
    }

    /** An unpaid account registered on the backend through the app's client (its session cookie kept). */
    static User signUp(String username, String password, String loginType, String nickName) {
        // Blocks the calling thread until the backend answers. The password is hashed the way the
        // screens hash it, so the account can later log in from a screen.
        return RxHttp.postForm("api/doRegister").add("username", username).add("pwd", DigestUtils.hashPassword(password))
                .add("loginType", loginType).add("nickName", nickName).asClass(ApiModel.class).blockingFirst().getObj();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text only. Nothing is idled, so listeners run at once but posted work waits for the
     * next click.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // The idle runs the click's posted work, such as showing a dialog, before the caller
        // checks the result.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog shown last, joined. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog was ever shown, so contains() checks fail rather
        // than throw.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view in the latest dialog whose text is label. */
    static void clickInDialog(String label) {
        // Throws if no dialog is shown or no view carries exactly that label.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> paths() {
        // In recorded order, so the last element is the most recent request.
        return Backend.start().requests().stream().map(r -> r.path).collect(Collectors.toList());
    }

    private static String texts(View view) {
        // A TextView ends the walk, and its text is followed by a newline so neighbouring texts
        // stay apart.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static View find(View view, String label) {
        // Exact match in depth-first order. The first hit wins and null means none.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
