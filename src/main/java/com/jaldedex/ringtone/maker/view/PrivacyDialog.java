/*
 * Shows the consent dialog only until the user agrees, and the only record of agreement is a
 * boolean in the private "privacy" preferences file, which only the agree button writes. When the
 * flag is absent, showPrivacy builds a non-cancelable dialog from dialog_privacy. It turns the two
 * bracketed titles in its content text into colored links that open PrivacyActivity with type 0 or
 * 1, and reports the choice through OnClickBottomListener after dismissing. A static weak
 * reference to the last dialog shown stops repeated calls for the same activity from stacking
 * dialogs, without keeping the dialog or its activity alive.
 */
package com.jaldedex.ringtone.maker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.activity.PrivacyActivity;

import java.lang.ref.WeakReference;

/**
 * The consent dialog of the first start: links to the privacy policy and the user agreement,
 * decline and agree. Agreeing is remembered, and later starts show no dialog.
 */
public class PrivacyDialog {

    /**
     * Both callbacks run after the dialog has been dismissed; declining leaves the stored flag
     * unset, so the next showPrivacy call shows the dialog again.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    // The dialog on screen, so a second call (e.g. from onResume after a link) shows no second one.
    private static WeakReference<Dialog> shown = new WeakReference<>(null);

    /**
     * Returns false when consent was given before; otherwise shows the dialog and returns true.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        Dialog current = shown.get();
        // Only a dialog still on screen and owned by this same activity counts; a dismissed or
        // collected dialog, or one owned by another activity, leads to a new dialog being built.
        if (current != null && current.isShowing() && current.getOwnerActivity() == activity) {
            return true;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy);
        // Neither back nor a touch outside closes the dialog, so the user can leave it only
        // through one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        // The layout's text is copied into a SpannableString so spans can be attached; a title
        // that is not found in the text simply gets no link.
        SpannableString text = new SpannableString(content.getText());
        addLink(activity, text, "《隐私政策》", 0);
        addLink(activity, text, "《用户协议》", 1);
        content.setText(text);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from being drawn inside a colored box.
        content.setHighlightColor(Color.TRANSPARENT);

        dialog.findViewById(R.id.tv_privacy_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.findViewById(R.id.tv_privacy_agree).setOnClickListener(v -> {
            // apply() writes to disk later, but the in-memory value changes at once, so a
            // showPrivacy call right after this returns false.
            prefs.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });

        // Background and width are set after show(); the width is 85% of the screen width, e.g.
        // 918 px on a 1080 px wide display.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85);
            window.setAttributes(params);
        }
        // Recorded only once the dialog is showing, so from now on the guard above sees this
        // dialog.
        shown = new WeakReference<>(dialog);
        return true;
    }

    private static void addLink(Context context, SpannableString text, String link, int type) {
        // Only the first occurrence of the title is linked; the span is exclusive at both ends, so
        // text later inserted at its edges is not part of the link.
        int start = text.toString().indexOf(link);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.launch(context, type);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link in the privacy_dialog_link color and removes the underline that
                // ClickableSpan draws by default.
                ds.setColor(ContextCompat.getColor(context, R.color.privacy_dialog_link));
                ds.setUnderlineText(false);
            }
        }, start, start + link.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
