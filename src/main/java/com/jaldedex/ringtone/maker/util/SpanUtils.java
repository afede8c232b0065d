/*
 * Keeps one builder and the start of the last appended piece. Several set calls in a row stack
 * their spans on the same piece, and create returns the live builder rather than a copy.
 */
package com.jaldedex.ringtone.maker.util;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 拼接带样式的文字：append 追加一段，随后的 set 方法作用于刚追加的这一段，create 取结果。
 */
public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    // 最后追加的一段的起点
    private int start;

    public SpanUtils append(CharSequence text) {
        // Recorded before appending: builder "ab" plus "cd" sets start to 2, so the piece spans 2
        // to 4.
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * @param isSp true 时 size 的单位是 sp，否则是 px
     */
    public SpanUtils setFontSize(int size, boolean isSp) {
        // Size 14 at scaledDensity 2.75 is 38.5, and adding 0.5 before the cast gives 39 rather
        // than 38.
        int px = isSp ? (int) (size * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f) : size;
        return setSpan(new AbsoluteSizeSpan(px));
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        return setSpan(clickSpan);
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils setSpan(Object span) {
        // 空的一段不加样式
        if (builder.length() > start) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
