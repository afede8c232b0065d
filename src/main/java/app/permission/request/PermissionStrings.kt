/*
 * Gives each permission a name, calling any permission other than the two listed ones 存储, and
 * joins the distinct names in first-seen order.
 */
package app.permission.request

import com.hjq.permissions.Permission

/**
 * Names the permissions for the explanation popup and dialogs, e.g. "存储、麦克风权限".
 */
object PermissionStrings {
    fun getPermissionString(permissions: List<String>): String {
        val names = LinkedHashSet<String>()
        for (permission in permissions) {
            names.add(
                when (permission) {
                    Permission.RECORD_AUDIO -> "麦克风"
                    Permission.WRITE_SETTINGS -> "修改系统设置"
                    else -> "存储"
                }
            )
        }
        // An empty list yields 权限 alone, while RECORD_AUDIO then WRITE_SETTINGS yields
        // 麦克风、修改系统设置权限.
        return names.joinToString("、") + "权限"
    }
}
