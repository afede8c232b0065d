/*
 * Runs the account-registration screen: it checks a username and password form, hashes the
 * password and posts it to the register endpoint. On success it saves the returned user, posts a
 * UserEvent and closes, first opening the VIP centre when the screen was started for a purchase
 * and the user has getIsVip of 0. A WeChat path chains async steps: an auth callback's code is
 * exchanged for a token, then the profile is fetched, then the openid is registered, with a
 * fallback to login if that account already exists. Every request is converted with RxLife.toMain,
 * so callbacks run on the main thread and follow the activity lifecycle. Layout clicks arrive at
 * registerBtnClick, views come from getCachedView, and the isBuy flag read in init decides where a
 * successful login leads.
 */
package com.jaldedex.ringtone.maker.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.databinding.ui.list.media.DigestUtils;
import app.databinding.ui.list.media.UserManager;
import app.databinding.ui.list.media.WeChatAuthManager;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.activity.PrivacyActivity;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.jaldedex.ringtone.maker.loginAndVip.model.ApiModel;
import com.jaldedex.ringtone.maker.loginAndVip.model.User;
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent;
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.WechatLoginModel;
import com.jaldedex.ringtone.maker.loginAndVip.wechatpay.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Arrays;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {
    /**
     * Single shared helper instance; the static start method and outside callers launch the screen
     * through it.
     */
    public static final Companion companion = new Companion();
    /**
     * Read from the launching intent at the end of init and forwarded to LoginActivity; when true,
     * a successful login or registration of a user whose getIsVip is 0 opens VipCenterActivity
     * before this screen finishes.
     */
    private boolean isBuy;
    /**
     * Created lazily by getCachedView and keyed by boxed view id.
     */
    private HashMap viewCache;

    /**
     * Shows no progress dialog itself but dismisses one in both callbacks, so it relies on its
     * caller: the WeChat fallback in registerWechatUser reaches it with the dialog from
     * requestWechatAccessToken still open.
     */
    private final void loginWithPassword(String account, String pwd) {
        // Only the hash is sent and stored on the saved User, so the raw text typed or passed in
        // never leaves this method.
        final String password = DigestUtils.hashPassword(pwd);
        RxHttpFormParam usrPost = RxHttp.postForm("api/dologin");
        usrPost.add("appid", "YOUR_APP_ID");
        usrPost.add("username", account);
        usrPost.add("pwd", password);
        usrPost.add("packageName", App.getInstance().getPackageName());
        usrPost.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.this.dismissMessageDialog();
                // Only code 200 counts as success; any other code shows the server's msg, or the
                // generic network message when msg is empty. Code 1 has no special meaning here,
                // unlike in registration.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipCenterActivity.class, new Pair[0]);
                    }
                    // Finishing after starting VipCenterActivity leaves that screen on top, and
                    // Back does not return to this form.
                    RegisterActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                } else {
                    RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), apiModel.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                // Reached on transport or parsing failure; the dialog must still be dismissed here
                // or it would stay on screen.
                RegisterActivity.this.dismissMessageDialog();
                RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "登录失败");
            }
        });
    }

    /**
     * Called only from validateRegisterForm after every field check has passed; it opens its own
     * waiting dialog, and loginType 1 marks a form account, while the WeChat path sends 2.
     */
    private final void registerAccount(String account, String pwd) {
        showMessageDialog("请稍后...");
        final String password = DigestUtils.hashPassword(pwd);
        RxHttpFormParam params = RxHttp.postForm("api/doRegister");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", account);
        params.add("pwd", password);
        params.add("loginType", "1");
        params.add("packageName", App.getInstance().getPackageName());
        params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                RegisterActivity.this.dismissMessageDialog();
                // Result mapping: 200 saves the user and closes, 1 reports an existing account,
                // any other code shows the server msg if present, and otherwise the generic
                // network message.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipCenterActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "账号已存在");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), apiModel.getMsg());
                } else {
                    RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                RegisterActivity.this.dismissMessageDialog();
                RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    // WeChat users are registered with their openid as account; the hashed openid serves as password
    private final void registerWechatUser(final WechatUserInfo userInfo) {
        // The fallback below passes the raw openid as the password, and loginWithPassword hashes
        // it the same way, so the login hash matches the one registered here.
        final String password = DigestUtils.hashPassword(userInfo.openid);
        RxHttpFormParam params = RxHttp.postForm("api/doRegister");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", userInfo.openid);
        params.add("pwd", password);
        params.add("loginType", "2");
        params.add("nickName", userInfo.nickname);
        params.add("packageName", App.getInstance().getPackageName());
        params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // The dialog is dismissed in every branch except code 1, where it stays open
                // because loginWithPassword dismisses it when its own request ends.
                if (apiModel.getCode() == 200) {
                    RegisterActivity.this.dismissMessageDialog();
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(password);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.this.isBuy && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipCenterActivity.class, new Pair[0]);
                    }
                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == 1) {
                    // account already exists: log in with it instead
                    RegisterActivity.this.loginWithPassword(userInfo.openid, userInfo.openid);
                } else {
                    RegisterActivity.this.dismissMessageDialog();
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "网络异常，请重试！");
                    } else {
                        RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                RegisterActivity.this.dismissMessageDialog();
                RegisterActivity.this.showTimedDialog3((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "网络异常，请重试！");
            }
        });
    }

    /**
     * Exchanges the authorization code from the auth callback for an openid and access token. The
     * dialog opened here stays up through the user-info and register steps until one of their
     * terminal callbacks closes it.
     */
    private final void requestWechatAccessToken(final String code) {
        showMessageDialog("正在登录...");
        String format = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Arrays.copyOf(new Object[]{"", "", code}, 3));
        RxHttp.get(format).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel wechatLoginModel) {
                // Passes the token result straight to the profile request; that request's errcode
                // check is the first place a failed step is caught.
                RegisterActivity.this.requestWechatUserInfo(wechatLoginModel.openid, wechatLoginModel.access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                RegisterActivity.this.dismissMessageDialog();
                RegisterActivity.this.showTimedDialog4((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "登录失败，请重试");
            }
        });
    }

    /**
     * Fetches the WeChat profile, then hands it to registerWechatUser.
     */
    private final void requestWechatUserInfo(String openid, String token) {
        String format = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", Arrays.copyOf(new Object[]{token, openid}, 2));
        RxHttp.get(format).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo wechatUserInfo) {
                // A null or empty errcode counts as success and leads to registration; any
                // non-empty value, for example "40003", shows the failure message and stops the
                // chain.
                if (wechatUserInfo.errcode != null) {
                    if (!(wechatUserInfo.errcode.length() == 0)) {
                        RegisterActivity.this.dismissMessageDialog();
                        RegisterActivity.this.showTimedDialog4((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "登录失败，请重试");
                        return;
                    }
                }
                RegisterActivity.this.registerWechatUser(wechatUserInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                RegisterActivity.this.dismissMessageDialog();
                RegisterActivity.this.showTimedDialog4((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "登录失败，请重试");
            }
        });
    }

    /**
     * Static entry point that delegates to Companion.launch, which does nothing for a null
     * context.
     */
    public static final void start(Context context, boolean isBuy) {
        companion.launch(context, isBuy);
    }

    /**
     * The agreement checkbox must be selected first, as in the form path. The manager is
     * initialised and given a callback whose onSuccess starts the token exchange, while failure
     * and cancel only show a timed message.
     */
    private final void startWechatLogin() {
        ImageView agree = (ImageView) getCachedView(R.id.agree);
        if (!agree.isSelected()) {
            showTimedDialog4((LinearLayout) getCachedView(R.id.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        WeChatAuthManager.init(this, "");
        WeChatAuthManager.getInstance().callback = new WeChatAuthManager.AuthCallback() {
            @Override
            public void onFailure() {
                RegisterActivity.this.showTimedDialog4((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "登录失败");
            }

            @Override
            public void onCancel() {
                RegisterActivity.this.showTimedDialog4((LinearLayout) RegisterActivity.this.getCachedView(R.id.agreeLayout), "用户取消");
            }

            @Override
            public void onSuccess(String code) {
                RegisterActivity.this.requestWechatAccessToken(code);
            }
        };
    }

    /**
     * Checks run in a fixed order, and the first failure sets the tip shown in the timed dialog.
     * For example, a 5-character account such as "abc12" gets the account-length message before
     * any password is read. The passwords must match exactly, and the agreement check comes last.
     * registerAccount receives the raw password and hashes it itself.
     */
    private final void validateRegisterForm() {
        String tip;
        EditText et_account = (EditText) getCachedView(R.id.et_account);
        String account = et_account.getText().toString();
        if (account.length() == 0) {
            tip = "请输入账号";
        } else if (account.length() < 6) {
            tip = "账号的长度不能少于6个字符";
        } else {
            EditText et_password = (EditText) getCachedView(R.id.et_password);
            String password = et_password.getText().toString();
            if (password.length() == 0) {
                tip = "请输入密码";
            } else if (password.length() < 6) {
                tip = "密码的长度不能少于6个字符";
            } else {
                EditText et_password1 = (EditText) getCachedView(R.id.et_password1);
                if (!password.equals(et_password1.getText().toString())) {
                    tip = "密码不一致";
                } else {
                    ImageView agree = (ImageView) getCachedView(R.id.agree);
                    if (agree.isSelected()) {
                        registerAccount(account, password);
                        return;
                    }
                    tip = "请阅读并勾选用户协议";
                }
            }
        }
        showTimedDialog4((LinearLayout) getCachedView(R.id.agreeLayout), tip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    public void init() {
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getCachedView(R.id.topBar)).setBackgroundAlpha(0);
        // If LoginActivity returns RESULT_OK, this screen closes too, so a login made there ends
        // the whole flow. androidx requires registerForActivityResult to be called before the
        // activity is STARTED, so this must stay in setup code.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    RegisterActivity.this.finish();
                }
            }
        });
        QMUIAlphaImageButton wechatLogin = (QMUIAlphaImageButton) getCachedView(R.id.wechatLogin);
        // Hidden here, so clicks on it never reach registerBtnClick or startWechatLogin while it
        // stays gone.
        wechatLogin.setVisibility(View.GONE);
        Button accountLogin = ((QMUITopBarLayout) getCachedView(R.id.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        accountLogin.setTextColor(Color.parseColor("#AEAEAE"));
        accountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // The flag is read when the button is clicked, after init has assigned it below,
                // so it is the value from the launching intent.
                intent.putExtra("isBuy", RegisterActivity.this.isBuy);
                launcher.launch(intent);
            }
        });
        WXAPIFactory.createWXAPI(this, "", false).registerApp("");
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean canDragBack() {
        return true;
    }

    // looks views up once and keeps them by id
    public View getCachedView(int id) {
        // The map is created on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cached null is the same as a miss, so an id that findViewById does not resolve is
        // looked up again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    /**
     * Handles layout clicks by comparing v with the cached views. The two password toggles fall
     * through to the shared cursor reset at the end, and every other branch returns early. A
     * selected toggle shows plain text through HideReturnsTransformationMethod, and an unselected
     * one masks the field.
     */
    public final void registerBtnClick(View v) {
        // Records which field was toggled so the shared last line can act on it; it is still 0
        // only on paths that return before that line.
        int passwordFieldId = 0;
        if (v.equals(getCachedView(R.id.passwordOp))) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) getCachedView(R.id.passwordOp);
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                ((QMUIAlphaImageButton) getCachedView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText et_password = (EditText) getCachedView(R.id.et_password);
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getCachedView(R.id.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText et_password = (EditText) getCachedView(R.id.et_password);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordFieldId = R.id.et_password;
        } else if (v.equals(getCachedView(R.id.password1Op))) {
            QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) getCachedView(R.id.password1Op);
            password1Op.setSelected(!password1Op.isSelected());
            if (password1Op.isSelected()) {
                ((QMUIAlphaImageButton) getCachedView(R.id.password1Op)).setImageResource(R.mipmap.login_password_show);
                EditText et_password1 = (EditText) getCachedView(R.id.et_password1);
                et_password1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getCachedView(R.id.password1Op)).setImageResource(R.mipmap.login_password_hide);
                EditText et_password1 = (EditText) getCachedView(R.id.et_password1);
                et_password1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordFieldId = R.id.et_password1;
        } else if (v.equals(getCachedView(R.id.registerBtn))) {
            validateRegisterForm();
            return;
        } else if (v.equals(getCachedView(R.id.wechatLogin))) {
            startWechatLogin();
            return;
        } else if (v.equals(getCachedView(R.id.agreeLayout))) {
            // The selected state set here is the flag that validateRegisterForm and
            // startWechatLogin check before going on.
            ImageView agree = (ImageView) getCachedView(R.id.agree);
            agree.setSelected(!agree.isSelected());
            boolean isSelected = agree.isSelected();
            ((ImageView) getCachedView(R.id.agree)).setImageResource(isSelected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
            return;
        } else if (v.equals(getCachedView(R.id.userAgreement))) {
            // PrivacyActivity.launch is given 1 for the user agreement and 0 for the privacy
            // policy.
            PrivacyActivity.launch(this, 1);
            return;
        } else if (v.equals(getCachedView(R.id.privacyPolicy))) {
            PrivacyActivity.launch(this, 0);
            return;
        } else {
            return;
        }
        // keep the cursor at the end after toggling visibility
        ((EditText) getCachedView(passwordFieldId)).setSelection(((EditText) getCachedView(passwordFieldId)).length());
    }

    /**
     * The private constructor leaves the static companion field as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Passes isBuy as the extra that init reads back with a default of false; a null context
         * starts nothing.
         */
        public final void launch(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }
    }
}
