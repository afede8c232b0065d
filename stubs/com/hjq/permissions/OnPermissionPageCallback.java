// Stand-in for XXPermissions' OnPermissionPageCallback (com.github.getActivity:XXPermissions, not
// served by any registry): what the permissions were on coming back from their settings page.
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}
