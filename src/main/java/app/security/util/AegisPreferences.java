/*
 * Stores string and long values in one private preferences file, opened on first use and cached
 * statically, so every getter and setter goes through getPreferences.
 */
package app.security.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AegisPreferences {

    public static SharedPreferences sharedPreferences = null;

    public static String getString(String key, String defValue, Context context) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * Only the first call's context matters; later calls return the cached instance. On N and
     * later the file uses device-protected storage, readable before the user unlocks.
     */
    public synchronized static SharedPreferences getPreferences(Context context) {
        if (sharedPreferences == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context directBootContext = context.createDeviceProtectedStorageContext();
                sharedPreferences =
                    directBootContext.getSharedPreferences("aegis", Context.MODE_PRIVATE);
            } else
                sharedPreferences =
                    context.getApplicationContext().getSharedPreferences("aegis", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static void putString(String key, String value, Context context) {
        // apply() writes to disk asynchronously and reports no failure.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return getPreferences(context).getLong(key, defValue);
    }
}
