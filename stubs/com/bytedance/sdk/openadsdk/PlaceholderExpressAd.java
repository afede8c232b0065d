// Part of the Pangle (CSJ) ad SDK stand-in (com.pangle.cn:ads-sdk-pro, vendor repository only):
// a placeholder banner. render() makes its view (the AdSlot's width in dp; height as asked, or
// 100/640 of the width) and reports render success; show fires when the view is attached, click
// on a tap; the × in its corner opens the dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

class PlaceholderExpressAd implements TTNativeExpressAd {

    /** The interaction type reported with show and click: a landing page. */
    private static final int INTERACTION_TYPE = 3;

    private final Context context;
    private final AdSlot adSlot;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private FrameLayout view;

    PlaceholderExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    @Override
    public void setSlideIntervalTime(int intervalTime) {
        // A single placeholder has nothing to slide to.
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    @Override
    public void render() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                float widthDp = adSlot.expressViewAcceptedWidth > 0 ? adSlot.expressViewAcceptedWidth
                        : context.getResources().getConfiguration().screenWidthDp;
                float heightDp = adSlot.expressViewAcceptedHeight > 0 ? adSlot.expressViewAcceptedHeight
                        : widthDp * 100 / 640;
                View adView = makeView(widthDp, heightDp);
                if (listener != null) {
                    listener.onRenderSuccess(adView, widthDp, heightDp);
                }
            }
        });
    }

    @Override
    public View getExpressAdView() {
        return view;
    }

    private View makeView(float widthDp, float heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(widthDp * density),
                Math.round(heightDp * density)));
        view.addView(PlaceholderAdNative.adView(context, 16), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(0xFF666666);
        close.setGravity(Gravity.CENTER);
        int closeSize = Math.round(24 * density);
        view.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, INTERACTION_TYPE);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDislike();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    private void showDislike() {
        if (dislikeActivity == null || dislikeCallback == null || dislikeActivity.isFinishing()) {
            return;
        }
        final String[] reasons = {"不感兴趣"};
        final TTAdDislike.DislikeInteractionCallback callback = dislikeCallback;
        AlertDialog dialog = new AlertDialog.Builder(dislikeActivity)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSelected(which, reasons[which], false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .create();
        dialog.show();
        callback.onShow();
    }
}
