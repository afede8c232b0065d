/*
 * A clickable text span for a protocol link. On tap it first notifies an optional listener, then
 * opens ProtocolDetailActivity with the span's url and title as extras. It draws with no underline
 * or shadow.
 */
package com.netease.nis.quicklogin.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.ui.ProtocolDetailActivity;

public class ProtocolClickableSpan extends ClickableSpan {
    public final String url;
    public final String title;
    public final ClickEventListener listener;
    public final int index;

    public ProtocolClickableSpan(ClickEventListener listener, String url, String title, int index) {
        this.listener = listener;
        this.url = url;
        this.title = title;
        this.index = index;
    }


    @Override
    public void onClick(View widget) {
        if (listener != null) {
            // This runs before the detail screen launches; the first argument is always 1 and the
            // second is this span's index.
            listener.onClick(1, index);
        }
        Context context = widget.getContext();
        Intent intent = new Intent(context, ProtocolDetailActivity.class);
        // Needed because the view's context may not be an Activity, and starting an activity from
        // such a context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's default link colour and underline are skipped
        // and the text keeps its current paint colour.
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
