/*
 * Signs a user in: validateInput checks the account field, then the password field, then the
 * agreement tick, and only when all three pass does doLogin post the form to api/dologin. A code
 * 200 reply saves the returned user with the hashed password and posts a UserEvent on the default
 * EventBus. It may also open VipCenterActivity when buyMode is set, then finishes with RESULT_OK;
 * other replies and request errors show a timed tip on the agreement row. loginBtnClick routes
 * each click by comparing the clicked view with views from findView, so the password eye, login
 * button, agreement tick and both policy links share one handler.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.activity.PrivacyActivity;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 登录界面
 */
public final class LoginActivity extends BaseActivity {
    /**
     * Set from the "isBuy" intent extra, false when the extra is absent. When true, a successful
     * login by a non-VIP user also opens VipCenterActivity.
     */
    private boolean buyMode;
    /**
     * Cache behind findView, created on first use; loginBtnClick looks up several ids on every
     * click, so lookups after the first are map reads.
     */
    private HashMap viewCache;

    /**
     * Shows the wait dialog before posting; every callback path dismisses it before showing a
     * result, so the dialog does not outlive the request.
     */
    private final void doLogin(String account, String password) {
        showMessageDialog("正在登录...");
        // The typed password itself is neither sent nor saved: this one value from
        // DigestUtils.hashPassword goes into the form as pwd and, on success, into the saved user.
        final String hash = DigestUtils.hashPassword(password);
        RxHttpFormParam p = RxHttp.postForm("api/dologin");
        p.add("appid", "YOUR_APP_ID");
        p.add("username", account);
        p.add("pwd", hash);
        p.add("packageName", App.getInstance().getPackageName());
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity, which the toasts, dialogs and finish calls below need.
        p.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                dismissMessageDialog();
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    // Replaces the password on the returned user with the hash before saving, so
                    // what UserManager keeps matches what was sent as pwd.
                    user.setPassword(hash);
                    UserManager.getInstance().saveUser(user);
                    // Posted only after saveUser, so other screens learn of the login once the
                    // user is stored.
                    EventBus.getDefault().post(new UserEvent());
                    // A non-VIP user who came here to buy is sent on to VipCenterActivity; this screen
                    // still finishes.
                    if (LoginActivity.this.buyMode && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipCenterActivity.class, new Pair[0]);
                    }
                    // RESULT_OK tells the caller the login went through.
                    LoginActivity.this.setResult(RESULT_OK);
                    finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    showTimedDialog4((LinearLayout) findView(R.id.agreeLayout), "网络异常，请重试！");
                } else {
                    showTimedDialog4((LinearLayout) findView(R.id.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                dismissMessageDialog();
                // Any request error shows one fixed tip. dismissMessageDialog runs first on every path.
                showTimedDialog4((LinearLayout) findView(R.id.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Reads both fields as typed with no trimming, so an account of only spaces passes the empty
     * check. Only the first failing check shows a tip, and the request starts only when both
     * fields are non-empty and the agreement tick is selected.
     */
    private final void validateInput() {
        EditText accountText = (EditText) findView(R.id.et_account);
        final String account = accountText.getText().toString();
        if (account.length() == 0) {
            showTimedDialog3((LinearLayout) findView(R.id.agreeLayout), "请输入账号");
            return;
        }
        EditText passwordText = (EditText) findView(R.id.et_password);
        final String password = passwordText.getText().toString();
        if (!(password.length() == 0)) {
            ImageView agreeView = (ImageView) findView(R.id.agree);
            // The selected state of the agree image is the agreement flag; loginBtnClick toggles
            // it when the agreement row is tapped.
            if (agreeView.isSelected()) {
                doLogin(account, password);
                return;
            } else {
                showTimedDialog3((LinearLayout) findView(R.id.agreeLayout), "请阅读并勾选用户协议");
                return;
            }
        } else {
            showTimedDialog3((LinearLayout) findView(R.id.agreeLayout), "请输入密码");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    public void init() {
        ((QMUITopBarLayout) findView(R.id.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) findView(R.id.topBar)).setBackgroundAlpha(0);
        this.buyMode = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean canDragBack() {
        return true;
    }

    public final void loginBtnClick(View view) {
        if (view == findView(R.id.passwordOp)) {
            ImageButton imageButton = (QMUIAlphaImageButton) findView(R.id.passwordOp);
            imageButton.setSelected(!imageButton.isSelected());
            // Selected means visible: HideReturnsTransformationMethod shows the text and
            // PasswordTransformationMethod masks it. After either change the cursor is moved to
            // the end of the password.
            if (imageButton.isSelected()) {
                ((QMUIAlphaImageButton) findView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText passwordText = (EditText) findView(R.id.et_password);
                passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) findView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText passwordText = (EditText) findView(R.id.et_password);
                passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findView(R.id.et_password)).setSelection(((EditText) findView(R.id.et_password)).length());
        } else if (view == findView(R.id.login)) {
            validateInput();
        } else if (view == findView(R.id.agreeLayout)) {
            ImageView agreeView = (ImageView) findView(R.id.agree);
            // Toggles the tick and swaps its image to match; validateInput reads this same
            // selected state.
            agreeView.setSelected(!agreeView.isSelected());
            boolean selected = agreeView.isSelected();
            ((ImageView) findView(R.id.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (view == findView(R.id.privacyPolicy)) {
            // PrivacyActivity.launch gets 0 from the privacy-policy link and 1 from the
            // user-agreement link.
            PrivacyActivity.launch(this, 0);
        } else if (view == findView(R.id.userAgreement)) {
            PrivacyActivity.launch(this, 1);
        }
    }

    /**
     * Looks up through viewCache and calls findViewById only for ids not yet cached with a
     * non-null view.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
