/*
 * Converts pixels to dp and reads screen and status bar sizes from platform resources. A density
 * of zero or less is treated as 1 to avoid dividing by zero.
 */
package app.ad;

import android.content.Context;

public class DisplayUtils {
    public static int pxToDp(final Context context, final float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) scale = 1;
        // Rounds to nearest: 301 px at density 2 gives 150.5 + 0.5, which truncates to 151.
        return (int) ((px / scale) + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) scale = 1;
        // Adds 0.5 but keeps the float, so 1080 px at density 3 returns 360.5 rather than a whole
        // number.
        return (context.getResources().getDisplayMetrics().widthPixels / scale) + 0.5f;
    }

    public static float getStatusBarHeight(Context context) {
        float result = 0;
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height then stays
        // 0.
        if (resourceId > 0) {
            result = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightWithStatusBar(Context context) {
        return (int) (DisplayUtils.getScreenHeight(context) + DisplayUtils.getStatusBarHeight(context));
    }
}
