package com.jaldedex.ringtone.maker.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.ViewIds;
import com.jaldedex.ringtone.maker.activity.PrivacyActivity;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.jaldedex.ringtone.maker.util.PasswordHasher;
import com.jaldedex.ringtone.maker.util.UserManager;
import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.h_2;

import h.k_2;

import java.util.HashMap;

import k.f.i.r;
import k.f.i.t;

/**
 * 登录界面
 */
public final class LoginActivity extends BaseActivity {
    /**
     * Set from the "isBuy" intent extra, false when the extra is absent. When true, a successful
     * login by a non-VIP user also opens VipActivity.
     */
    private boolean buyMode;
    private HashMap viewCache;

    /**
     * Sends the login request. Only the hash of password goes into it, and that same hash replaces
     * the password on the user that gets saved.
     */
    private final void doLogin(String account, String password) {
        showLoading("正在登录...");
        final String hash = PasswordHasher.hash(password);
        t p = r.p("api/dologin");
        p.s("appid", "YOUR_APP_ID");
        p.s("username", account);
        p.s("pwd", hash);
        Application context = App.getContext();
        p.s("packageName", context.getPackageName());
        ((com.rxjava.rxlife.f_2) p.b(ApiModel.class).g(h_2.c(this))).a(new g.a.n.e.c<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                hideLoading();
                // Only code 200 counts as success. Any other code shows the server's message, or a
                // fixed network tip when that message is empty.
                if (apiModel.getCode() == 200) {
                    Toast toast = Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
                    toast.show();
                    User user = apiModel.getObj();
                    // The saved user keeps the hash, not the typed password.
                    user.setPassword(hash);
                    // The user is stored before the UserEvent below is created.
                    UserManager.getInstance().saveUser(user);
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    // A non-VIP user who came here to buy is sent on to VipActivity; this screen
                    // still finishes.
                    if (LoginActivity.this.buyMode && user.getIsVip() == 0) {
                        org.jetbrains.anko.c.a.c(LoginActivity.this, VipActivity.class, new k_2[0]);
                    }
                    // -1 is RESULT_OK, telling the caller the login went through.
                    LoginActivity.this.setResult(-1);
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity activity = LoginActivity.this;
                    activity.showTip((LinearLayout) activity.findView(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {
                    LoginActivity activity = LoginActivity.this;
                    activity.showTip((LinearLayout) activity.findView(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }, new g.a.n.e.c<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                hideLoading();
                // Any request error shows one fixed tip. hideLoading runs first on every path.
                LoginActivity activity = LoginActivity.this;
                activity.showTip((LinearLayout) activity.findView(ViewIds.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Checks the account, then the password, then the agreement box. Only the first failure is
     * shown, and nothing is sent. An empty field fails, but whitespace counts as input.
     */
    private final void validateInput() {
        EditText accountText = (EditText) findView(ViewIds.et_account);
        final String account = accountText.getText().toString();
        if (account.length() == 0) {
            showError((LinearLayout) findView(ViewIds.agreeLayout), "请输入账号");
            return;
        }
        EditText passwordText = (EditText) findView(ViewIds.et_password);
        final String password = passwordText.getText().toString();
        if (!(password.length() == 0)) {
            ImageView agreeView = (ImageView) findView(ViewIds.agree);
            // This selected state is toggled in loginBtnClick.
            if (agreeView.isSelected()) {
                doLogin(account, password);
                return;
            } else {
                showError((LinearLayout) findView(ViewIds.agreeLayout), "请阅读并勾选用户协议");
                return;
            }
        } else {
            showError((LinearLayout) findView(ViewIds.agreeLayout), "请输入密码");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findView(ViewIds.topBar)).r(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) findView(ViewIds.topBar)).g(0);
        this.buyMode = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * One click handler for several views; it picks the action by comparing view with each cached
     * view.
     */
    public final void loginBtnClick(View view) {
        if (view == (QMUIAlphaImageButton) findView(ViewIds.passwordOp)) {
            ImageButton imageButton = (QMUIAlphaImageButton) findView(ViewIds.passwordOp);
            QMUIAlphaImageButton currentButton = (QMUIAlphaImageButton) findView(ViewIds.passwordOp);
            // Flips the eye button. Its selected state decides whether the password is shown as
            // plain text.
            imageButton.setSelected(!currentButton.isSelected());
            QMUIAlphaImageButton toggledButton = (QMUIAlphaImageButton) findView(ViewIds.passwordOp);
            // Changing the transformation method moves the cursor, so after either branch the
            // selection is put back at the end of the text.
            if (toggledButton.isSelected()) {
                ((QMUIAlphaImageButton) findView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText) findView(ViewIds.et_password);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findView(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) findView(ViewIds.et_password);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findView(ViewIds.et_password)).setSelection(((EditText) findView(ViewIds.et_password)).length());
        } else if (view == (QMUIAlphaImageButton) findView(ViewIds.login)) {
            validateInput();
        } else if (view == (LinearLayout) findView(ViewIds.agreeLayout)) {
            ImageView agreeView = (ImageView) findView(ViewIds.agree);
            ImageView currentAgree = (ImageView) findView(ViewIds.agree);
            // Toggles the agreement state that validateInput checks and swaps the checkbox image
            // to match it.
            agreeView.setSelected(!currentAgree.isSelected());
            ImageView toggledAgree = (ImageView) findView(ViewIds.agree);
            boolean selected = toggledAgree.isSelected();
            ((ImageView) findView(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == (TextView) findView(ViewIds.privacyPolicy)) {
            // 0 opens the privacy policy, 1 the user agreement.
            PrivacyActivity.Companion.start(this, 0);
        } else if (view == (TextView) findView(ViewIds.userAgreement)) {
            PrivacyActivity.Companion.start(this, 1);
        }
    }

    public View findView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
