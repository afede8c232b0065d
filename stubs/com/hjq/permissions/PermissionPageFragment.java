// Stand-in for XXPermissions' PermissionPageFragment (com.github.getActivity:XXPermissions, not
// served by any registry): a view-less fragment that opens the permissions' settings page and, on
// coming back, tells the callback whether they are now all granted.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionPageFragment extends Fragment {

    private static final int REQUEST_CODE = 1025;

    private final List<String> permissions = new ArrayList<>();
    private OnPermissionPageCallback callback;
    private boolean started;

    static void launch(@NonNull Activity activity, @NonNull List<String> permissions,
                       @Nullable OnPermissionPageCallback callback) {
        PermissionPageFragment fragment = new PermissionPageFragment();
        fragment.permissions.addAll(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString())
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (started) {
            return;
        }
        started = true;
        startActivityForResult(XXPermissions.getSettingsIntent(getActivity(), permissions), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Activity activity = getActivity();
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (callback == null || activity == null) {
            return;
        }
        if (XXPermissions.getDenied(activity, permissions).isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
