/*
 * Requests Android runtime permissions through XXPermissions, puts a MediaPermissionInterceptor in
 * front of the request, and reports the result to an optional callback.
 */
package app.permission.request

import android.app.Activity
import com.hjq.permissions.XXPermissions

object PermissionHelper {

    fun requestPermission(
        activity: Activity,
        permissionObjective: String,
        callback: PermissionCallback?,
        vararg permissions: String,
    ) {
        val xxPermissions = XXPermissions.with(activity)
            .permission(permissions)
        // Derives a string from the requested permissions, which the interceptor receives along
        // with the objective.
        val permissionString: String =
            PermissionStrings.getPermissionString(permissions.toMutableList())
        xxPermissions
            .interceptor(MediaPermissionInterceptor(permissionString, permissionObjective))
            .request { _, all ->
                if (all) {
                    callback?.onGranted()
                } else {
                    callback?.onDenied()
                }
            }
    }

    interface PermissionCallback {
        fun onGranted()

        /**
         * Empty default lets implementers ignore denial.
         */
        fun onDenied() {

        }
    }
}
