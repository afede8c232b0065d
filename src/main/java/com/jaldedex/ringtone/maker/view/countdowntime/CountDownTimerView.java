/*
 * Keeps the remaining time in one of two forms: a frozen downTime while stopped, or an end point
 * on the elapsedRealtime clock while running. Because of that, getCurrentMills is right between
 * ticks and wall-clock changes do not affect it. startDownTimer turns downTime into the end point
 * and posts tick on a main-thread handler; each tick redraws, then reschedules itself for the
 * moment the shown second changes. At zero, tick clears both fields before calling the listener.
 * cancelDownTimer freezes the remaining time back into downTime, so a later start resumes from
 * there.
 */
package com.jaldedex.ringtone.maker.view.countdowntime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the time left as HH:mm:ss and counts it down once a second; the listener runs when it
 * reaches zero.
 */
public class CountDownTimerView extends AppCompatTextView {

    public interface OnDownTimerListener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private OnDownTimerListener listener;
    // Time left while stopped.
    private long downTime;
    // elapsedRealtime at which a running countdown reaches zero; 0 while stopped.
    private long endAt;

    public CountDownTimerView(Context context) {
        super(context);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the time left for the next startDownTimer. */
    public void setDownTime(long ms) {
        // A negative value is clamped to 0; starting from 0 finishes on the first tick, which is
        // posted with no delay.
        downTime = Math.max(0, ms);
        showTime(downTime);
    }

    public void setDownTimerListener(OnDownTimerListener listener) {
        this.listener = listener;
    }

    public void startDownTimer() {
        // Removing any pending tick first keeps a second start from running two tick chains at
        // once.
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + downTime;
        showTime(downTime);
        handler.postDelayed(tick, nextDelay(downTime));
    }

    public void cancelDownTimer() {
        handler.removeCallbacks(tick);
        // Only a running timer has an end point to convert, so cancelling twice leaves downTime
        // unchanged.
        if (endAt != 0) {
            downTime = getCurrentMills();
            endAt = 0;
        }
    }

    /** The time left in ms, also while running. */
    public long getCurrentMills() {
        if (endAt == 0) {
            return downTime;
        }
        return Math.max(0, endAt - SystemClock.elapsedRealtime());
    }

    private void tick() {
        long left = getCurrentMills();
        showTime(left);
        if (left > 0) {
            handler.postDelayed(tick, nextDelay(left));
            return;
        }
        endAt = 0;
        downTime = 0;
        if (listener != null) {
            listener.onFinish();
        }
    }

    // Until the shown second changes: 2500 ms left shows 00:00:03 and ticks again after 500 ms.
    private static long nextDelay(long left) {
        long rest = left % 1000;
        // On an exact second the wait is a full second (3000 ms waits 1000 ms); at 0 ms left the
        // wait is 0.
        return rest == 0 ? Math.min(left, 1000) : rest;
    }

    private void showTime(long ms) {
        // Rounds up to whole seconds, so 1 ms shows 00:00:01 and 3661000 ms shows 01:01:01; the
        // hours field is not wrapped at 24.
        long seconds = (ms + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
