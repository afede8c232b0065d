/*
 * Password login screen: it checks the typed account, password and policy agreement, hashes the
 * password and posts a login form, then handles the server reply on the main thread. On success it
 * saves the returned user with the hashed password. If the screen was opened for a purchase and
 * the user is not VIP, it also opens the VIP center. It then returns RESULT_OK and closes.
 * Failures show a timed message under the top bar. The agreement state lives only in the checkbox
 * view's selected flag, which the shared click handler toggles and attemptLogin reads.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import app.databinding.ui.list.media.DigestUtils
import app.databinding.ui.list.media.UserManager
import com.jaldedex.ringtone.maker.App
import com.jaldedex.ringtone.maker.R
import com.jaldedex.ringtone.maker.activity.PrivacyActivity
import com.jaldedex.ringtone.maker.base.BaseActivity
import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_login_pwd.*
import rxhttp.wrapper.param.RxHttp

/**
 * 密码登录界面
 */
class LoginPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login_pwd
    }

    /**
     * Read from the "isBuy" intent extra in init. When it is true, a successful login by a non-VIP
     * user also opens VipCenterActivity.
     */
    private var isBuyFlow = false

    fun onBackClick(view: View?) {
        finish()
    }

    /**
     * A code of 200 counts as success. Any other code shows the server's msg, or a generic network
     * message when msg is empty. The password received here is the hash from performLogin, so the
     * saved user holds the hash rather than the typed text.
     */
    private fun onLoginResponse(password: String, model: ApiModel) {
        dismissMessageDialog()
        if (model.code == 200) {
            // 登录成功
            Toast.makeText(
                this,
                "登录成功",
                Toast.LENGTH_SHORT
            ).show()
            val userBean = model.obj!!
            //记录当前登录用户
            userBean.password = password
            UserManager.getInstance().saveUser(userBean)
            if (isBuyFlow) {
                // 没购买去购买
                if (!UserManager.getInstance().isVip) {
                    VipCenterActivity.start(context)
                }
            }
            // RESULT_OK tells the launching screen that login succeeded. It is set whether or not
            // the VIP screen was opened.
            setResult(RESULT_OK)
            finish()
        } else { //登录失败
            if (TextUtils.isEmpty(model.msg)) {
                showTimedDialog4(
                    findViewById(R.id.topBar),
                    "网络异常，请重试！"
                )
            } else {
                showTimedDialog4(
                    findViewById(R.id.topBar),
                    model.msg
                )
            }
        }
    }

    /**
     * Request or parsing failures arrive here. The progress dialog is closed first so that it does
     * not stay over the error.
     */
    private fun onLoginError(e: Throwable?) {
        //登录失败
        dismissMessageDialog()
        showTimedDialog4(findViewById(R.id.topBar), "登录失败")
    }


    /**
     * Checks run in order: account, then password, then agreement. The first failure shows its
     * message and returns, so no request is sent and no progress dialog appears.
     */
    private fun attemptLogin() {
        val username = login_account.text.toString()

        //check account
        if (username.isEmpty()) {
            showTimedDialog4(findViewById(R.id.topBar), "请输入账号")
            return
        }

        //check password
        val password = login_password.text.toString()
        if (TextUtils.isEmpty(password)) {
            showTimedDialog4(findViewById(R.id.topBar), "请输入密码")
            return
        }
        // Agreement is not stored in a field; it is the selected state that loginPasswordBtnClick
        // toggles on login_policy.
        if (!login_policy_agree.isSelected) {
            showTimedDialog4(
                findViewById(R.id.topBar),
                "请阅读并同意隐私政策和用户协议"
            )
            return
        }
        showMessageDialog("正在登录")
        performLogin(username, password)
    }

    /**
     * 执行登录操作
     */
    private fun performLogin(username: String, password: String) {
        // Only this hash is sent as pwd, and it is also the value passed on to be saved.
        val cryptPassword: String = DigestUtils.hashPassword(password)
        val request = RxHttp.postForm("api/doLoginOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("username", username)
        request.add("pwd", cryptPassword)
        request.add("loginType", "1")
        request.add("appname", getString(R.string.app_name))
        request.add("packageName", App.getInstance().packageName)
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        request
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { model: ApiModel -> onLoginResponse(cryptPassword, model) },
                { t: Throwable -> onLoginError(t) }
            )
    }


    override fun init() {
        topBar.addLeftImageButton(R.mipmap.ic_arrow_back_black_24dp, R.id.top_bar_back)
            .setOnClickListener { view -> onBackClick(view) }
        topBar.setBackgroundAlpha(0)
        isBuyFlow = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * One click handler serves several views, matched by identity; a view not listed does nothing.
     */
    fun loginPasswordBtnClick(v: View) {
        if (v == login_password_op) { //密码可视
            login_password_op.isSelected = !login_password_op.isSelected
            if (login_password_op.isSelected) {
                login_password_op.setImageResource(R.mipmap.eye_open)
                login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                login_password_op.setImageResource(R.mipmap.eye_close)
                login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the transformation method is
            // swapped.
            login_password.setSelection(login_password.length())
        } else if (v == login_turn_code) {
            // Switching to code login just closes this screen, returning to whichever screen
            // started it.
            finish()
        } else if (v == login) {
            attemptLogin()
        } else if (v == login_privacy_policy) {
            PrivacyActivity.launch(context, 0)
        } else if (v == login_user_agreement) {
            PrivacyActivity.launch(context, 1)
        } else if (v == login_policy) {
            login_policy_agree.isSelected = !login_policy_agree.isSelected
            if (login_policy_agree.isSelected) {
                login_policy_agree.setImageResource(R.mipmap.ic_check_green_24px)
            } else {
                login_policy_agree.setImageResource(R.mipmap.ic_radio_button_unchecked_grey600_24dp)
            }
        }
    }
}
