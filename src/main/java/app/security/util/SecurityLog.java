/*
 * Wraps android.util.Log, sending warnings, errors and info with every tag prefixed by one fixed
 * string from withTag.
 */
package app.security.util;

import android.util.Log;

public class SecurityLog {

    public static void logDebug(String tag, String message) {
    }

    public static void warn(String tag, String message) {
        Log.w(withTag(tag), message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(withTag(tag), message, e);
    }

    public static void info(String tag, String message) {
        Log.i(withTag(tag), message);
    }

    public static void logError(String tag, String message) {
        Log.e(withTag(tag), message);
    }

    /**
     * All messages logged here share this prefix, so one logcat filter catches them.
     */
    public static String withTag(String tag) {
        return "SecurityComp10200303: " + tag;
    }

}
