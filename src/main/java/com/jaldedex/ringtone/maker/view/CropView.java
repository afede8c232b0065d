/*
 * Maps startMs and endMs to x along a track as wide as the view less one handle, inset half a
 * handle at each side. A touch takes the nearer handle, moves map x back to ms, and moveHandle
 * keeps start at most end and notifies only on change.
 */
package com.jaldedex.ringtone.maker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaldedex.ringtone.maker.R;

/**
 * A bar over 0..duration ms with a start and an end handle. Dragging a handle moves it and reports
 * the range through Listener.onUpdateTime; the start never passes the end.
 */
public class CropView extends View {

    public interface Listener {
        void onUpdateTime(int startMs, int endMs);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels, which is also the total inset of the track, half at each end.
     */
    private final float handleWidth;
    private int durationMs;
    private int startMs;
    private int endMs;
    private Listener listener;
    // 0 nothing, 1 start handle, 2 end handle
    private int dragging;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets a new duration, selects the whole of it and reports that range, so a caller that set up
     * an earlier file gets its start and end back to 0 and durationMs.
     */
    public void setListener(int durationMs, Listener listener) {
        // A negative duration is stored as 0, which leaves touches ignored.
        this.durationMs = Math.max(0, durationMs);
        this.listener = listener;
        startMs = 0;
        endMs = this.durationMs;
        invalidate();
        if (listener != null) {
            listener.onUpdateTime(startMs, endMs);
        }
    }

    /** Redraws the handles for the current size, e.g. once the view has been laid out. */
    public void refreshView() {
        invalidate();
    }

    private float msToX(int ms) {
        float track = getWidth() - handleWidth;
        // Before layout, or with no duration, both handles sit at the left inset.
        if (durationMs <= 0 || track <= 0) {
            return handleWidth / 2;
        }
        // track is a float, so track * ms cannot overflow. For example, width 212 at density 1
        // gives handleWidth 12 and track 200; with duration 10000, 2500 ms lands at 6 + 50 = 56.
        return handleWidth / 2 + track * ms / durationMs;
    }

    private int xToMs(float x) {
        float track = getWidth() - handleWidth;
        if (track <= 0) {
            return 0;
        }
        float ratio = (x - handleWidth / 2) / track;
        // Clamping holds a drag past either end at 0 or durationMs. With the numbers above, x 56
        // gives ratio 0.25 and 2500 ms.
        ratio = Math.max(0f, Math.min(1f, ratio));
        return Math.round(ratio * durationMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float startX = msToX(startMs);
        float endX = msToX(endMs);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.crop_view_track));
        // Drawn in the order track, range, handles, so the handles sit on top. The track and range
        // fill the middle half of the height, and the handles fill all of it.
        canvas.drawRect(handleWidth / 2, h / 4, getWidth() - handleWidth / 2, h * 3 / 4, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.crop_view_range));
        canvas.drawRect(startX, h / 4, endX, h * 3 / 4, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.crop_view_handle));
        canvas.drawRect(startX - handleWidth / 2, 0, startX + handleWidth / 2, h, paint);
        canvas.drawRect(endX - handleWidth / 2, 0, endX + handleWidth / 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
        if (durationMs <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's distance from the touch decides which handle is taken. With both
                // at x 56, a touch at 50 takes start and one at 60 takes end, so a collapsed range
                // can open either way.
                float toStart = Math.abs(x - msToX(startMs));
                float toEnd = Math.abs(x - msToX(endMs));
                // With both handles on one spot, a touch left of it takes the start handle.
                if (toStart < toEnd || (toStart == toEnd && x < msToX(startMs))) {
                    dragging = 1;
                } else {
                    dragging = 2;
                }
                // A scrolling parent must not take the drag away.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A handle moves only on MOVE, so a tap alone never changes the range.
                moveHandle(xToMs(x));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
            default:
                return true;
        }
    }

    private void moveHandle(int ms) {
        int newStart = startMs;
        int newEnd = endMs;
        if (dragging == 1) {
            // Clamped to endMs, so dragging start past end parks it on end rather than swapping
            // the handles.
            newStart = Math.min(ms, endMs);
        } else if (dragging == 2) {
            newEnd = Math.max(ms, startMs);
        }
        // Unchanged values return early, so the listener hears only real changes, not every MOVE.
        if (newStart == startMs && newEnd == endMs) {
            return;
        }
        startMs = newStart;
        endMs = newEnd;
        invalidate();
        if (listener != null) {
            listener.onUpdateTime(startMs, endMs);
        }
    }
}
