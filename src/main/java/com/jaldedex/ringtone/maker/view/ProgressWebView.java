/*
 * Adds a horizontal ProgressBar as a child of the WebView itself, spanning the full width at its
 * top-left and 3 dp tall, and drives it from two callbacks. The chrome client feeds it load
 * progress from 0 to 100 and hides it at 100; the view client hides it when a page finishes and
 * then calls the optional OnPageFinishedListener. Because both clients are installed in the
 * constructor, a later setWebViewClient or setWebChromeClient call replaces this behavior.
 */
package com.jaldedex.ringtone.maker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top while a page loads. Pages open inside it and
 * run JavaScript (the local policy pages are filled in by scripts).
 */
public class ProgressWebView extends WebView {

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    private final ProgressBar progressBar;
    private OnPageFinishedListener pageFinishedListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Converts 3 dp to pixels: at density 2.0 the bar is 6 px tall.
        int height = Math.round(3 * getResources().getDisplayMetrics().density);
        // WebView's own LayoutParams take width, height, x and y, which places the bar at the
        // view's origin.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides as soon as progress reaches 100 and reappears when a new load
                // reports a lower value.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (pageFinishedListener != null) {
                    pageFinishedListener.onPageFinished();
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        pageFinishedListener = listener;
    }
}
