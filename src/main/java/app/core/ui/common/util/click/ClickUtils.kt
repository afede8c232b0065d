/*
 * Debounces view clicks by storing the last accepted click time in a view tag; a click is passed
 * on only when more than delay milliseconds have passed since it.
 */
package app.core.ui.common.util.click

import android.view.View
import android.widget.Checkable

/***
 * 最近一次点击的时间
 */
private const val TAG_LAST_CLICK_TIME = 1766613352

/**
 * 最近一次点击的时间
 */
fun <T : View> T.setLastClickTime(value: Long) = setTag(TAG_LAST_CLICK_TIME, value)

/**
 * 点击防抖（避免短时间内重复点击）
 */
fun <T : View> T.setSingleClickListener(onClickListener: View.OnClickListener, delay: Long = 200L) {
    setOnClickListener {
        val currentClickTime = System.currentTimeMillis()
        //判断俩次点击的时间间距
        val lastClickTime = getLastClickTime()
        // With the 200 ms default, a tap 150 ms after the last one is dropped; Checkable views
        // always pass so their checked state stays in step.
        if (currentClickTime - lastClickTime > delay || this is Checkable) {
            setLastClickTime(currentClickTime)
            onClickListener.onClick(this)
        }
    }
}

fun <T : View> T.getLastClickTime(): Long = getTag(TAG_LAST_CLICK_TIME) as? Long ?: 0L
