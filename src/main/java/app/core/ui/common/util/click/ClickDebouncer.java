/*
 * Reports a click as fast when it comes within 200 ms of the previous call, using one static
 * timestamp shared by every caller.
 */
package app.core.ui.common.util.click;

public class ClickDebouncer {
    public static long lastClickTime = 0;

    /**
     * 是否是快速点击
     *
     * @return true 如果在指定的时间内连续点击两次
     * @apiNote 指定的时间为 200ms
     */
    public static boolean isFastClick() {
        long currentMillis = System.currentTimeMillis();
        // 指定点击间隔的时间
        final int intervalMillis = 200;
        boolean isFastClick = currentMillis - lastClickTime <= intervalMillis;
        // The timestamp is updated even on a fast click, so taps 150 ms apart keep returning true.
        lastClickTime = currentMillis;
        return isFastClick;
    }
}
