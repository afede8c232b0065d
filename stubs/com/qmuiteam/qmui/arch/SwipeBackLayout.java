// Stand-in for QMUI arch's SwipeBackLayout (com.qmuiteam:arch, not served by any registry): the
// FrameLayout QMUIActivity wraps its content in. A drag that starts at the left edge slides the
// content right; let go past a third of the width and the activity closes, else it springs back.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** What the owning activity decides: whether a drag may start, and what ends one. */
    interface Callback {
        boolean canSwipeBack();

        void onSwipeBackFinished();
    }

    private boolean enableSwipeBack = true;
    private Callback callback;
    private final int edgeSize;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableSwipeBack(boolean enableSwipeBack) {
        this.enableSwipeBack = enableSwipeBack;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableSwipeBack || callback == null || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && downX < edgeSize && ev.getX() - downX >= touchSlop
                        && callback.canSwipeBack()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0f, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationX() > getWidth() / 3f;
                if (finish) {
                    callback.onSwipeBackFinished();
                } else {
                    content.setTranslationX(0f);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
