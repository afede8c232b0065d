// Stand-in for XXPermissions (com.github.getActivity:XXPermissions 18.x, not served by any
// registry): checks and requests runtime permissions. Ordinary ones go through the system's
// permission dialog; the special ones (all-files access, modify system settings) are checked with
// Environment.isExternalStorageManager / Settings.System.canWrite and asked for on their settings
// page.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(@NonNull Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(@Nullable String[]... permissions) {
        if (permissions == null) {
            return this;
        }
        for (String[] group : permissions) {
            if (group == null) {
                continue;
            }
            for (String permission : group) {
                if (permission != null && !this.permissions.contains(permission)) {
                    this.permissions.add(permission);
                }
            }
        }
        return this;
    }

    public XXPermissions interceptor(@Nullable OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * Grants already held go straight to the interceptor's granted step; otherwise its launch
     * step starts the request. Needs an Activity context.
     */
    public void request(@Nullable OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        OnPermissionInterceptor interceptor = this.interceptor != null ? this.interceptor
                : new OnPermissionInterceptor() {
                };
        List<String> all = new ArrayList<>(permissions);
        if (getDenied(activity, all).isEmpty()) {
            interceptor.grantedPermissionRequest(activity, all, all, true, callback);
            interceptor.finishPermissionRequest(activity, all, true, callback);
            return;
        }
        interceptor.launchPermissionRequest(activity, all, callback);
    }

    public static boolean isGranted(@NonNull Context context, @NonNull String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static List<String> getDenied(@NonNull Context context, @NonNull List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static boolean isSpecial(@NonNull String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                || Permission.WRITE_SETTINGS.equals(permission);
    }

    /**
     * Opens the settings page for the permissions (a special permission's own page, else the app's
     * details page); on coming back the callback hears whether they are all granted.
     */
    public static void startPermissionActivity(@NonNull Activity activity, @NonNull List<String> permissions,
                                               @Nullable OnPermissionPageCallback callback) {
        PermissionPageFragment.launch(activity, permissions, callback);
    }

    static boolean granted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The primary external storage, named so that hosts without a storage list work.
                return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
            }
            // Before Android 11 all-files access means the two storage permissions.
            return granted(context, "android.permission.READ_EXTERNAL_STORAGE")
                    && granted(context, Permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Permission.WRITE_SETTINGS.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The page where the user grants the permissions by hand.
     */
    static Intent getSettingsIntent(Context context, List<String> permissions) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        if (permissions.size() == 1) {
            String permission = permissions.get(0);
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
            }
            if (Permission.WRITE_SETTINGS.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri);
            }
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
