/*
 * Builds a custom toast from the toast_normal layout, showing an icon and a message. initView must
 * run before any setter or show, because it creates the Toast and finds the views they use. A
 * second initView call on the same instance returns early. showToast chains these steps with the
 * app context and a fixed icon.
 */
package app.core.ui.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;

public class ToastHelper {
    public Toast toast = null;

    public Context context;

    public TextView textView;

    public ImageView imageView;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static void showToast(String msg) {
        // A new helper is made per call, so each message gets its own Toast.
        ToastHelper toastHelper = new ToastHelper(App.getInstance());
        toastHelper.initView();
        toastHelper.setIconResource(R.drawable.icon_good);
        toastHelper.setText(msg);
        toastHelper.show();
    }

    public void show() {
        this.toast.show();
    }

    public void setGravity(int gravity) {
        this.toast.setGravity(gravity, 0, 0);
    }

    public void setIconResource(int resourceId) {
        this.imageView.setImageResource(resourceId);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setDuration(int duration) {
        this.toast.setDuration(duration);
    }

    public void initView() {
        // Guards against rebuilding, so views and settings from the first call are kept.
        if (this.toast != null)
            return;
        this.toast = new Toast(this.context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.toast_normal, null, false);
        this.textView = view.findViewById(R.id.message);
        this.imageView = view.findViewById(R.id.icon);
        this.toast.setView(view);
        // Centred and short by default; callers can change either after initView.
        setGravity(Gravity.CENTER);
        setDuration(Toast.LENGTH_SHORT);
    }
}
