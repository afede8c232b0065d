/*
 * Shows the signed-in user's profile and membership state, and routes the page's buttons to
 * password change, membership purchase, logout and account deletion. init sets up the title bar,
 * registers a result launcher and fills both sections from UserManager's current user. The
 * membership screen is opened through that launcher, so a RESULT_OK return re-reads the membership
 * state. Account deletion goes through a confirmation dialog, then a form POST whose response
 * arrives on the main thread bound to this activity's lifecycle.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import app.databinding.ui.list.media.MemberLevelNames
import app.databinding.ui.list.media.UserManager
import app.core.ui.common.util.click.ClickDebouncer
import app.core.ui.common.util.click.getLastClickTime
import app.core.ui.common.util.click.setLastClickTime

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseActivity
import com.jaldedex.ringtone.maker.loginAndVip.model.AdConfigModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife

import kotlinx.android.synthetic.main.activity_user.*
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpFormParam

class UserActivity : BaseActivity() {
    /**
     * Null until init registers it, and userBtnClick only launches the membership screen once it
     * is set.
     */
    var launcher: ActivityResultLauncher<Intent>? = null

    override fun init() {
        //标题初始化
        topBar.setTitle("个人中心")
        //设置返回按钮
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The last tap time is stored on the button itself, so a second tap 150 ms after
                // the first is dropped, while one 250 ms later closes the page.
                val currentTimeMillis = System.currentTimeMillis()
                // Ignore repeated clicks within 200 ms
                if (currentTimeMillis - backButton.getLastClickTime() > 200L
                    || backButton is Checkable
                ) {
                    backButton.setLastClickTime(currentTimeMillis)
                    finish()
                }
            }
        })
        // Only a RESULT_OK return refreshes the membership section, so a cancelled purchase leaves
        // it as it was shown.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                refreshVipInfo()
            }
        }
        refreshUserInfo()
        refreshVipInfo()
    }

    fun refreshUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            // The avatar switches between the two launcher images depending on the login state.
            header.setImageResource(R.mipmap.ic_launcher)
        } else {
            header.setImageResource(R.mipmap.ic_launcher_round)
        }
        val user = UserManager.getInstance().user
        // Login type "1" shows the account name and allows a password change. Any other type,
        // including null, shows the nickname and hides the change-password button.
        if ("1" == user.loginType) {
            username.text = user.username
            nick.text = user.username
            changePassword.setVisibility(View.VISIBLE)
        } else {
            username.text = user.nickName
            nick.text = user.nickName
            changePassword.setVisibility(View.GONE)
        }
    }

    fun refreshVipInfo() {
        val user = UserManager.getInstance().user
        if (UserManager.getInstance().isVip()) {
            continueVip.setVisibility(View.GONE)
            vipState.text = "已开通会员"
            vipType.text = MemberLevelNames.getMemberTypeName(user.vipType)
            // A permanent member leaves the day-count row's visibility unchanged. For a timed
            // member the row is hidden when vipDay is null or empty, and otherwise shows it, so
            // vipDay "30" displays 30.
            if ("0" == user.vipType) { //永久vip
                vipAvailableDays.setText("长期")
            } else if (TextUtils.isEmpty(user.vipDay)) {
                limitDayLayout.setVisibility(View.GONE)
            } else {
                limitDayLayout.setVisibility(View.VISIBLE)
                vipAvailableDays.setText(user.vipDay)
            }
        } else {
            // Non-members are offered the renewal button and a day count of 0, and
            // limitDayLayout's visibility is left as it was.
            continueVip.setVisibility(View.VISIBLE)
            vipState.text = "未开通会员"
            vipType.text = "普通用户"
            vipAvailableDays.setText("0")
        }
    }

    /**
     * Each button is matched by identity, and a view that matches none of them does nothing.
     */
    fun userBtnClick(view: View) {
        // A shared debouncer drops a rapid repeat tap before any button is dispatched.
        if (ClickDebouncer.isFastClick()) {
            return
        }

        if (view == changePassword) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity::class.java, arrayOf())
        } else if (view == continueVip) {
            if (launcher != null) {
                launcher!!.launch(Intent(this, VipCenterActivity::class.java))
            }
        } else if (view == loginOut) {
            // Logout is local only and involves no server call before the page closes.
            UserManager.getInstance().logout()
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
            finish()
        } else if (view == delAccount) {
            showDeleteAccountDialog()
        }
    }

    fun showDeleteAccountDialog() {
        val builder = QMUIDialog.MessageDialogBuilder(context)
        builder.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。") // 内容
            .addAction("取消") { dialog, which -> dialog.dismiss() }
            .addAction("注销") { dialog, which ->
                dialog.dismiss()
                // The dialog is dismissed first, so the loading dialog shown by
                // requestDeleteAccount is the only one open.
                requestDeleteAccount()
            }
            .show()
    }

    fun requestDeleteAccount() {
        showDefaultMessageDialog()
        // The stored username and password are sent as form fields together with the app id.
        val request: RxHttpFormParam = RxHttp.postForm("api/delAccount")
        request.add("username", UserManager.getInstance().user.username)
        request.add("appid", "YOUR_APP_ID")
        request.add("password", UserManager.getInstance().user.password)
        request.asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this@UserActivity))
            .subscribe(
                { model: AdConfigModel ->
                    dismissMessageDialog()
                    // Only response code 200 counts as success, which logs the user out locally
                    // and closes the page.
                    if (model.code == 200) {
                        UserManager.getInstance().logout()
                        Toast.makeText(this@UserActivity, "注销成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // Any other code, like a request error, shows the same timed failure
                        // message and leaves the user logged in.
                        showTimedDialog4(topBar, "注销失败，请重试")
                    }
                },
                { ex: Throwable ->
                    dismissMessageDialog()
                    showTimedDialog4(topBar, "注销失败，请重试")
                })
    }

    override fun getLayoutId(): Int {
        // Supplies the layout whose views the synthetic imports bind by id.
        return R.layout.activity_user
    }
}
