/*
 * Lets a logged-in user change their password. changePasswordBtnClick sends each tap either to one
 * of three show/hide toggles or, for the change button, to validateInputs. validateInputs checks
 * the three fields in order and calls submitPasswordChange only when every check passes. That
 * method posts the current username with the old and new passwords, each passed through
 * DigestUtils.hashPassword. On a 200 code the returned user gets the hashed new password and is
 * saved through UserManager before the screen closes; any other outcome leaves the screen open
 * with a message.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import app.databinding.ui.list.media.DigestUtils
import app.databinding.ui.list.media.UserManager

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.base.BaseActivity
import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

class ChangePasswordActivity : BaseActivity() {

    /**
     * Wires the top bar's left image button to finish the activity.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(
            R.mipmap.icon_back_ok,
            R.id.top_bar_right_text
        ).setOnClickListener {
            finish()
        }
        // An alpha of 0 makes the top bar background fully transparent.
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_password
    }

    /**
     * Each check returns early, so only the first problem is shown; for example, an empty current
     * password is reported even if the new fields are also wrong.
     */
    fun validateInputs() {
        val oldPassword = findViewById<EditText>(R.id.login_password).text.toString()
        if (oldPassword.isEmpty()) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入当前密码")
            return
        }
        val newPassword = findViewById<EditText>(R.id.login_password1).text.toString()
        if (newPassword.isEmpty()) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入新密码")
            return
        }
        // Only a minimum length applies, counted in chars: "abc12" (5) is rejected and "abc123"
        // (6) passes, with no upper limit or character rules.
        if (newPassword.length < 6) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "新密码的长度不能少于6个字符")
            return
        }
        val confirmPassword = findViewById<EditText>(R.id.login_password2).text.toString()
        // The confirmation must match exactly, case included, and is checked only after the new
        // password has passed its own checks.
        if (confirmPassword != newPassword) {
            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "密码不一致")
            return
        }
        submitPasswordChange(oldPassword, newPassword)
    }

    /**
     * Shows a waiting dialog first; both the success and the error callbacks dismiss it, so it
     * never stays up after a reply.
     */
    fun submitPasswordChange(oldPassword: String, newPassword: String) {
        showMessageDialog("请稍后...")
        // The hash is computed once and used both as the request field and as the password stored
        // locally, so the two values are always the same.
        val encryptedPassword = DigestUtils.hashPassword(newPassword)
        RxHttp.postForm("api/updatePswOnNew").apply {
            add("appid", "YOUR_APP_ID")
            add("username", UserManager.getInstance().user.username)
            add("oldPsw", DigestUtils.hashPassword(oldPassword))
            add("newPsw", encryptedPassword)

            // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
            // this activity's lifecycle.
            asClass(ApiModel::class.java)
                .to(RxLife.toMain(this@ChangePasswordActivity))
                .subscribe(
                    { response ->
                        dismissMessageDialog()
                        // Only code 200 counts as success; otherwise the server's msg is shown, or
                        // a generic network message when msg is null or empty.
                        if (response.code == 200) {
                            Toast.makeText(this@ChangePasswordActivity, "密码修改成功", Toast.LENGTH_SHORT).show()
                            val updatedUser =
                                response.obj!!.apply {
                                    // The locally saved user carries the hash of the new password,
                                    // not whatever password field the server returned.
                                    password = encryptedPassword
                                }
                            UserManager.getInstance().saveUser(updatedUser)
                            finish()
                        } else if (TextUtils.isEmpty(response.msg)) {
                            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                        } else {
                            showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), response.msg)
                        }
                    },
                    {
                        // Reached on a transport or parsing failure; the screen stays open, so the
                        // user can retry without retyping.
                        dismissMessageDialog()
                        showTimedDialog4(findViewById<QMUITopBarLayout>(R.id.topBar), "密码修改失败")
                    }
                )
        }
    }

    /**
     * Finds the action by comparing the clicked view with each known view; views not listed fall
     * through and do nothing.
     */
    fun changePasswordBtnClick(v: View) {
        when (v) {
            // The button's selected state records visibility: selected shows the open-eye icon
            // with plain text, unselected shows the closed-eye icon with masked text. The two
            // other toggle branches follow the same pattern.
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op) -> {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected =
                    !findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.mipmap.icon_eye_open)
                    findViewById<EditText>(R.id.login_password).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.mipmap.icon_eye_close)
                    findViewById<EditText>(R.id.login_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Swapping the transformation method can move the cursor, so it is put back after
                // the last character.
                findViewById<EditText>(R.id.login_password).setSelection(
                    findViewById<EditText>(R.id.login_password).length()
                )
            }

            findViewById<QMUIAlphaImageButton>(R.id.login_password_op1) -> {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected =
                    !findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).setImageResource(R.mipmap.icon_eye_open)
                    findViewById<EditText>(R.id.login_password1).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op1).setImageResource(R.mipmap.icon_eye_close)
                    findViewById<EditText>(R.id.login_password1).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.login_password1).setSelection(
                    findViewById<EditText>(R.id.login_password1).length()
                )
            }

            findViewById<QMUIAlphaImageButton>(R.id.login_password_op2) -> {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected =
                    !findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected
                if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).isSelected) {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).setImageResource(R.mipmap.icon_eye_open)
                    findViewById<EditText>(R.id.login_password2).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<QMUIAlphaImageButton>(R.id.login_password_op2).setImageResource(R.mipmap.icon_eye_close)
                    findViewById<EditText>(R.id.login_password2).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                findViewById<EditText>(R.id.login_password2).setSelection(
                    findViewById<EditText>(R.id.login_password2).length()
                )
            }

            // The change button only runs validation; the request is sent from there once all
            // checks pass.
            findViewById<QMUIAlphaTextView>(R.id.change) -> validateInputs()
        }
    }
}
