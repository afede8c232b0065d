/*
 * Intercepts XXPermissions requests so that permissions the library treats as special, plus
 * all-files storage access below Android 11, are explained in a QMUI dialog before they are
 * requested. The other permissions go straight to PermissionFragment, and an explanation popup
 * appears at the top of the screen 300 ms later. launchPermissionRequest picks the path, and
 * deniedPermissionRequest and grantedPermissionRequest pass results on to the caller's callback. A
 * permanent denial opens a dialog that leads to the settings page. The title is rebuilt from the
 * denied permissions at each step and shared by the dialogs and the popup, and
 * finishPermissionRequest hides the popup and clears isRequesting.
 */
package app.permission.request

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.doris.media.picker.R
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * The mTitle passed in is replaced by PermissionStrings text before any dialog or popup shows it,
 * while mContent stays fixed and appears in every dialog and popup.
 */
class MediaPermissionInterceptor(private var mTitle: String, private val mContent: String) : OnPermissionInterceptor {
    /** 是否正在申请权限  */
    private var isRequesting = false

    /**
     * Created by showPermissionPopup the first time it is needed and reused afterwards with fresh
     * texts; dismissPopup checks isInitialized, so it can run before any popup exists.
     */
    private lateinit var mPermissionPopup: PopupWindow

    /**
     * Bound to the main looper, so the delayed popup is posted to the UI thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun launchPermissionRequest(
        activity: Activity, allPermissions: List<String>,
        callback: OnPermissionCallback?
    ) {
        isRequesting = true
        // The direct path below requests only these, so permissions that are already granted are
        // not asked for again, and the title names only what is still missing.
        val deniedPermissions = XXPermissions.getDenied(activity, allPermissions)//拒绝的权限
        val isPortrait =
            activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT //竖屏
        mTitle = PermissionStrings.getPermissionString(deniedPermissions.toMutableList())
        var allSpecialPermissionsGranted = true//所有特殊权限都已授予
        val specialList = ArrayList<String>()
        val normalList = ArrayList<String>()
        // For example, on Android 10 a request for MANAGE_EXTERNAL_STORAGE plus one normal
        // permission puts the first into specialList through isLegacyManageStorage and leaves the
        // flag true. In portrait it then takes the direct path, but in landscape the non-empty
        // specialList sends it to the dialog.
        for (permission in allPermissions) {
            if (XXPermissions.isSpecial(permission) || isLegacyManageStorage(permission)) {
                specialList.add(permission)//特殊权限/目录权限
            } else {
                normalList.add(permission)//普通权限
            }
            // MANAGE_EXTERNAL_STORAGE below Android 11 is sorted into specialList but never clears
            // the flag. Every permission is sorted, whether or not a special one is still missing.
            if (XXPermissions.isSpecial(permission)
                && !XXPermissions.isGranted(activity, permission) && !isLegacyManageStorage(
                    permission
                )
            ) {
                allSpecialPermissionsGranted = false
            }
        }
        // Reaching the else branch implies specialList is non-empty, because an ungranted special
        // permission is always added to it.
        if ((isPortrait || specialList.isEmpty()) && allSpecialPermissionsGranted) {
            // In landscape only a request without special permissions comes here; the others go
            // through the dialog below. isRequesting was set to true above, so the explanation
            // popup is always shown on this path. Only the still-denied permissions are requested.
            launchPermissionFragment(activity, ArrayList(deniedPermissions), callback, isRequesting)
        } else if(specialList.isNotEmpty()) {
            // The dialog cannot be cancelled by the back key or an outside touch, so only its two
            // actions close it.
            val editor = QMUIDialog.MessageDialogBuilder(activity)
            editor.setCancelable(false) // 设置按返回键是否取消
            editor.setCanceledOnTouchOutside(false) // 设置点击外部是否取消
            editor.setTitle(mTitle)
            editor.setMessage(mContent)
            editor.addAction("取消") { dialog, _ ->
                dialog.dismiss()
                // Only the special permissions are reported as denied, with doNotAskAgain false,
                // and normalList is not requested at all on this path.
                callback?.onDenied(specialList, false); //特殊权限
            }
            editor.addAction("前往授权") { dialog, _ ->
                dialog.dismiss()
                // Passing this interceptor makes its denied and granted hooks run for the special
                // request too, with the inner callback as their callback.
                PermissionFragment.launch(activity, specialList, this, object : OnPermissionCallback {

                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        // 特殊权限全部授予后再申请普通权限
                        if (allGranted && normalList.isNotEmpty()) {
                            launchPermissionFragment(activity, normalList, callback)
                        } else {
                            callback?.onGranted(permissions, allGranted)
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        callback?.onDenied(permissions, doNotAskAgain)
                    }
                })
            }
            editor.show()
        }
    }

    /**
     *  Android 11 以下的所有文件访问权限
     */
    private fun isLegacyManageStorage(permission: String): Boolean {
        // True only below Android 11 and only for MANAGE_EXTERNAL_STORAGE; from Android 11 on,
        // this permission is sorted by XXPermissions.isSpecial alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && TextUtils.equals(
            Permission.MANAGE_EXTERNAL_STORAGE, permission
        )
    }

    private fun launchPermissionFragment(
        activity: Activity,
        permissions: ArrayList<String>,
        callback: OnPermissionCallback?,
        needPopup: Boolean = true
    ) {
        // The fragment is launched first and the popup follows 300 ms later. needPopup is checked
        // inside the delayed block, so the delay is posted even when no popup is wanted, and the
        // activity check keeps the popup off a closing window.
        PermissionFragment.launch(activity, permissions, this, callback)
        mMainHandler.postDelayed({
            if (!needPopup) return@postDelayed
            if (activity.isFinishing || activity.isDestroyed) return@postDelayed
            showPermissionPopup(activity, activity.window.decorView as ViewGroup)
        }, 300)
    }

    // 提供权限解释窗口
    private fun showPermissionPopup(activity: Activity, container: ViewGroup) {
        if(!this::mPermissionPopup.isInitialized) {
            // Inflated against the decor view without attaching it, so the layout's root params
            // resolve.
            val contentView = LayoutInflater.from(activity).inflate(R.layout.media_picker_popup_permission_description, container, false)
            mPermissionPopup = PopupWindow(activity)
            mPermissionPopup.contentView = contentView
            mPermissionPopup.width = ViewGroup.LayoutParams.MATCH_PARENT
            mPermissionPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            mPermissionPopup.animationStyle = android.R.style.Animation_Dialog
            mPermissionPopup.isTouchable = true
            mPermissionPopup.isOutsideTouchable = true
            mPermissionPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        mPermissionPopup.contentView.findViewById<TextView>(R.id.mediaPicker_permission_title).text = mTitle
        mPermissionPopup.contentView.findViewById<TextView>(R.id.mediaPicker_permission_content).text = mContent
        // Anchored at the top of the decor view with zero offsets, at full width and wrapped
        // height; touches outside close it.
        mPermissionPopup.showAtLocation(container, Gravity.TOP, 0, 0)
    }

    private fun dismissPopup(){
        if(!this::mPermissionPopup.isInitialized) return
        if(!mPermissionPopup.isShowing) return
        mPermissionPopup.dismiss()
    }

    override fun deniedPermissionRequest(
        activity: Activity, allPermissions: MutableList<String>,
        deniedPermissions: MutableList<String>, doNotAskAgain: Boolean,
        callback: OnPermissionCallback?
    ) {
        // The caller hears of the denial before any dialog or toast appears, so a later grant from
        // settings arrives as a second, onGranted call.
        callback?.onDenied(deniedPermissions, doNotAskAgain)
        if (doNotAskAgain) {
            mTitle = PermissionStrings.getPermissionString(deniedPermissions.toMutableList())
            showSpecialPermissionDialog(activity, allPermissions, deniedPermissions, callback)
        } else {
            Toast.makeText(activity, "未授予权限，会导致功能无法使用", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示单独授权
     */
    private fun showSpecialPermissionDialog(
        activity: Activity?,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        callback: OnPermissionCallback?
    ) {
        if (activity == null) return; if (activity.isFinishing || activity.isDestroyed) return
        val editor = QMUIDialog.MessageDialogBuilder(activity)
        editor.setCancelable(false) // 设置按返回键是否取消
        editor.setCanceledOnTouchOutside(false) // 设置点击外部是否取消
        editor.setTitle(mTitle)
        editor.setMessage("获取失败或被禁止，请手动授予权限。\n\n" + mContent)
        // Cancel closes the popup but does not call the callback again, since onDenied was already
        // sent.
        editor.addAction("取消") { dialog, _ ->
            dismissPopup()
            dialog.dismiss()
        }
        editor.addAction("前往授权") { dialog, _ ->
            dialog.dismiss()
                // Opens the permission settings page for the denied permissions only.
                XXPermissions.startPermissionActivity(activity, deniedPermissions, object : OnPermissionPageCallback {
                    override fun onGranted() {
                        dismissPopup()
                        // Reports every requested permission as granted, because the page
                        // callback's onGranted carries no list.
                        callback?.onGranted(allPermissions, true)
                    }

                    override fun onDenied() {
                        // If the user returns from settings with some permissions still missing,
                        // the denied list is recomputed and the dialog shows again. It repeats
                        // until all are granted or Cancel is pressed.
                        val deniedPermissionsLast = XXPermissions.getDenied(activity, allPermissions)
                        mTitle = PermissionStrings.getPermissionString(deniedPermissionsLast)
                        showSpecialPermissionDialog(activity, allPermissions, deniedPermissionsLast, callback)
                    }
                })
        }
        editor.show()
    }

    override fun grantedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        grantedPermissions: List<String>,
        allGranted: Boolean,
        callback: OnPermissionCallback?
    ) {
        // Without a callback, the grant result is dropped.
        callback ?: return
        callback.onGranted(grantedPermissions, allGranted)
    }

    override fun finishPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        skipRequest: Boolean,
        callback: OnPermissionCallback?
    ) {
        // Runs at the end of each request, so the popup shown by launchPermissionFragment is
        // hidden here.
        isRequesting = false
        dismissPopup()
    }

}
