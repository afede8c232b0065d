// Stand-in for QMUI arch's QMUIActivity (com.qmuiteam:arch, not served by any registry): an
// AppCompatActivity that makes the status bar translucent, puts its content view inside a
// SwipeBackLayout (drag from the left edge to go back, unless it is the task's first activity or
// canDragBack() says no), sends back presses to doOnBackPressed(), and is registered with QMUI's
// default skin manager while started, so QMUI views take their skin colours (the top bar's icon
// tint) from the theme.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class QMUIActivity extends AppCompatActivity {

    private final SwipeBackLayout.Callback swipeCallback = new SwipeBackLayout.Callback() {
        @Override
        public boolean canSwipeBack() {
            return !isTaskRoot() && canDragBack();
        }

        @Override
        public void onSwipeBackFinished() {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        QMUISkinManager.defaultInstance(this).unRegister(this);
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        SwipeBackLayout swipeBackLayout = newSwipeBackLayout();
        View view = LayoutInflater.from(this).inflate(layoutResID, swipeBackLayout, false);
        swipeBackLayout.addView(view);
        super.setContentView(swipeBackLayout);
    }

    @Override
    public void setContentView(View view) {
        SwipeBackLayout swipeBackLayout = newSwipeBackLayout();
        swipeBackLayout.addView(view);
        super.setContentView(swipeBackLayout);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        SwipeBackLayout swipeBackLayout = newSwipeBackLayout();
        swipeBackLayout.addView(view);
        super.setContentView(swipeBackLayout, params);
    }

    private SwipeBackLayout newSwipeBackLayout() {
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setCallback(swipeCallback);
        return swipeBackLayout;
    }

    /**
     * Final as in QMUI: override doOnBackPressed instead.
     */
    @Override
    public final void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Whether a drag from the left edge may close this activity.
     */
    protected boolean canDragBack() {
        return true;
    }
}
