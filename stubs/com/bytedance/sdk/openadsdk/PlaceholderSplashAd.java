// Part of the Pangle (CSJ) ad SDK stand-in (com.pangle.cn:ads-sdk-pro, vendor repository only):
// a placeholder splash ad filling its container. Show fires once the view is up; it closes by
// itself after 3 s (close type 2, count-down over) or on a tap (close type 1, skipped).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class PlaceholderSplashAd implements CSJSplashAd {

    private static final long SHOW_TIME_MS = 3000;
    private static final int CLOSE_SKIP = 1;
    private static final int CLOSE_COUNT_DOWN_OVER = 2;

    private final Context context;
    private SplashAdListener listener;
    private View view;
    private boolean closed;

    private final Runnable countDownOver = new Runnable() {
        @Override
        public void run() {
            close(CLOSE_COUNT_DOWN_OVER);
        }
    };

    PlaceholderSplashAd(Context context) {
        this.context = context;
    }

    @Override
    public void showSplashView(ViewGroup container) {
        view = PlaceholderAdNative.adView(context, 28);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(CLOSE_SKIP);
            }
        });
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs once the view is attached, after the caller has set its listener.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdShow(PlaceholderSplashAd.this);
                }
                view.postDelayed(countDownOver, SHOW_TIME_MS);
            }
        });
    }

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    private void close(int closeType) {
        if (closed) {
            return;
        }
        closed = true;
        view.removeCallbacks(countDownOver);
        if (listener != null) {
            listener.onSplashAdClose(this, closeType);
        }
    }
}
