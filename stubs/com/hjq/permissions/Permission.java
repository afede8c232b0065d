// Stand-in for XXPermissions' Permission (com.github.getActivity:XXPermissions, not served by any
// registry): the permission names the app asks for.
package com.hjq.permissions;

public final class Permission {

    /** Special: all-files access, granted on its settings page (Android 11+). */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    /** Special: modify system settings, granted on its settings page. */
    public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
