/*
 * Reads the cap once in the constructor, then rewrites only the height spec in onMeasure before
 * RecyclerView measures.
 */
package com.jaldedex.ringtone.maker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that grows with its rows up to a maximum height and scrolls beyond it. The cap is
 * android:maxHeight from the layout, or half the screen height without it.
 */
public class MaxLimitRecyclerView extends RecyclerView {

    private final int maxHeight;

    public MaxLimitRecyclerView(Context context) {
        this(context, null);
    }

    public MaxLimitRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // An absent or zero maxHeight reads as 0, which picks the half-screen fallback.
        int fromLayout = a.getDimensionPixelSize(0, 0);
        a.recycle();
        maxHeight = fromLayout > 0 ? fromLayout : getResources().getDisplayMetrics().heightPixels / 2;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int mode = MeasureSpec.getMode(heightSpec);
        // UNSPECIFIED, or a limit above the cap, becomes the cap; EXACTLY stays EXACTLY and the
        // rest become AT_MOST. For example, a cap of 800 turns AT_MOST 1200 into AT_MOST 800 but
        // leaves AT_MOST 600 alone.
        if (mode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightSpec) > maxHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
