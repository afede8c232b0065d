/*
 * Holds one application context for code without its own; setContext ignores null and any call
 * after one has been stored.
 */
package app.security.util;

public class AppContextHolder {
    public static android.content.Context appContext;

    public static void setContext(android.content.Context context) {
        if(context != null && appContext == null)
            appContext = context.getApplicationContext();
    }

    public static android.content.Context getContext() {
        return appContext;
    }
}
