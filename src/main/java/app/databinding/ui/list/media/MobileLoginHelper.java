/*
 * Wraps the NetEase one-pass login SDK as a process-wide singleton. prefetchMobileNumber
 * initialises the SDK lazily and publishes each prefetch outcome, cached or fresh, to an
 * observable value, and startOnePassLogin then styles the authorisation page and starts the login.
 * startOnePassLogin and quitLoginPage do nothing until the SDK exists, so prefetchMobileNumber
 * must run first. reset asks the SDK to clear its script cache and drops the stored model and
 * published value, so the next prefetch queries the SDK again.
 */
package app.databinding.ui.list.media;

import android.graphics.Color;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.loginAndVip.model.MobileLoginModel;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import common.observable.ObservableValue;
import common.utils.resources.ResourceUtils;

public class MobileLoginHelper {

    public static MobileLoginHelper getInstance() {
        return MobileLoginHelper.InstanceHolder.getInstance();
    }


    /**
     * Holds the single instance, created when this holder class is first loaded.
     */
    public static class InstanceHolder {
        public static final MobileLoginHelper INSTANCE = new MobileLoginHelper();

        public static MobileLoginHelper getInstance() {
            return INSTANCE;
        }

    }


    public QuickLogin quickLogin;
    /**
     * Last prefetch outcome, success or failure, reused by prefetchMobileNumber only inside the
     * time window it checks.
     */
    public MobileLoginModel prefetchModel;
    /**
     * Wall-clock millis of the last successful and failed prefetch, zero until one happens.
     */
    public long successTime = 0;
    public long errorTime = 0;
    /**
     * Observers receive each prefetch result, and null after reset.
     */
    public final ObservableValue<MobileLoginModel> loginResult = new ObservableValue<>();


    public void reset() {
        if (quickLogin != null) {
            quickLogin.clearScripCache(App.getInstance());
        }
        prefetchModel = null;
        loginResult.setValue(null);
    }

    /**
     * Creates and initializes the SDK on the first call only. A stored result is republished only
     * when it was a success, under 110 s have passed since the last success, and no error came in
     * the last 60 s; otherwise the SDK is queried again.
     */
    public void prefetchMobileNumber() {
        if (quickLogin == null) {
            quickLogin = QuickLogin.getInstance();
            quickLogin.init(App.getInstance(),"YOUR_QUICKLOGIN_BUSINESS_ID");
        }
        // Example: an error at t and a success at t+5 s, then a call at t+10 s, queries again
        // because the error is under 60 s old. With errorTime still 0, a success at t is
        // republished at t+100 s but refreshed at t+111 s.
        if (null != prefetchModel && prefetchModel.isPrefetchResult()
                && System.currentTimeMillis() - successTime <= 110 * 1000
                && System.currentTimeMillis() - errorTime > 60 * 1000) {
            loginResult.setValue(prefetchModel);
            return;
        }

        // Each callback replaces prefetchModel with a new model and stamps its own time field, so
        // the cache check above sees only the latest outcome.
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                errorTime = System.currentTimeMillis();
                prefetchModel = new MobileLoginModel();
                prefetchModel.setMsg(msg);
                prefetchModel.setToken(YDToken);
                prefetchModel.setPrefetchResult(false);
                loginResult.setValue(prefetchModel);
            }

            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                successTime = System.currentTimeMillis();
                prefetchModel = new MobileLoginModel();
                prefetchModel.setToken(YDToken);
                prefetchModel.setMobile(mobileNumber);
                prefetchModel.setPrefetchResult(true);
                loginResult.setValue(prefetchModel);
            }
        });
    }


    public void startOnePassLogin(QuickLoginTokenListener listener) {
        // Without a prior prefetchMobileNumber this returns, and the listener gets no callback.
        if (quickLogin == null) {
            return;
        }
        UnifyUiConfig.Builder builder = new UnifyUiConfig.Builder();
        builder.setStatusBarColor(Color.WHITE).setStatusBarDarkColor(true);
        int toolBarHeight = 50;
        builder.setNavigationHeight(toolBarHeight)
                .setNavigationIconDrawable(ResourceUtils.getDrawable(App.getInstance(), R.drawable.bg_default_close))
                .setNavigationTitle("本机号码授权登录")
                .setNavigationTitleColor(Color.BLACK);

        builder.setLogoIconDrawable(ResourceUtils.getDrawable(App.getInstance(), R.drawable.nis_logo))
                .setLogoWidth(77)
                .setLogoHeight(77)
                .setLogoTopYOffset(20);

        builder.setMaskNumberColor(Color.BLACK)
                .setMaskNumberSize(16);

        builder.setSloganDpSize(14)
                .setSloganColor(Color.GRAY);

        builder.setLoginBtnText("授权登录")
                .setLoginBtnWidth(275)
                .setLoginBtnHeight(40)
                .setLoginBtnTextSize(14)
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("login_btn");

        builder.setPrivacyTextColor(Color.parseColor("#888888"))//正常文字颜色
                .setPrivacyProtocolColor(ResourceUtils.getColor(App.getInstance(), R.color.c_007aff))//协议文字颜色
                .setPrivacySize(11)//协议文字字体大小
                .setPrivacyBottomYOffset(55) //协议文字距离底部的补偿值
                .setCheckedImageDrawable(ResourceUtils.getDrawable(App.getInstance(), R.drawable.bg_default_seleteed))
                .setUnCheckedImageDrawable(ResourceUtils.getDrawable(App.getInstance(), R.drawable.bg_default_select_no))
                .setPrivacyState(false);

        // The built style is handed to the SDK before onePass starts the login; the token result
        // goes to the caller's listener, not to loginResult.
        quickLogin.setUnifyUiConfig(builder.build(App.getInstance()));
        quickLogin.onePass(listener);
    }

    public void quitLoginPage() {
        if (quickLogin != null) {
            quickLogin.quitActivity();
        }
    }

    public ObservableValue<MobileLoginModel> getLoginResultObservable() {
        return loginResult;
    }

    /**
     * Returns the last published model, which is null before any prefetch result and after reset.
     */
    public MobileLoginModel getCurrentLoginModel() {
        return loginResult.getValue();
    }
}
