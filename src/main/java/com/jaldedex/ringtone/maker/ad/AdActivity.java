/*
 * Gives subclassing activities a bottom banner and a gated action flow, sharing state through
 * static fields. onCreate registers for EventBus events and passes the ad container, if the layout
 * has one, to attachAdView. attachAdView shows a banner only when the config allows it and at most
 * once every two minutes across all activities. showAd either runs adCloseCallBack at once or
 * records the caller's class name and hands control to AdManager.gateByVip. Later close or VIP
 * events reach each registered instance, but only the class whose name was recorded acts on them.
 */
package com.jaldedex.ringtone.maker.ad;

import app.ad.AdConfig2;
import app.ad.AdConstants;
import app.ad.AdManager;
import app.databinding.ui.list.media.UserManager;

import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.view.ViewGroup;

import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.jaldedex.ringtone.maker.loginAndVip.model.UserEvent;
import com.jaldedex.ringtone.maker.util.FuncSwitchUtils;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 供需要展示广告的activity继承
 */
public abstract class AdActivity extends BaseActivity {

    // 记录广告展示时间
    public static long lastAdShownTime;
    public static long adRecordTime;
    // 广告展示的间隔时间 2分钟
    public static long adInterval = 2 * 60 * 1000;
    // 当前展示广告的activity名字
    public static String currentAdActivityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes before the banner so that the main-thread subscribers doUserEvent and
        // adClose receive events for this instance.
        registerEventBus();
        ViewGroup adContainer = findViewById(R.id.ad_fl_container);
        if (adContainer != null) {
            attachAdView(adContainer);
        }
    }

    // 转入vip的监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doUserEvent(UserEvent userEvent) {
        // 监听到vip，确保是需要展示广告的那个activity
        if (UserManager.getInstance().isVip()) {
            // Only the class that last called showAd or showAdImmediately reacts here; unlike
            // adClose, this path leaves currentAdActivityName set.
            if (getClass().getName().equals(currentAdActivityName)) {
                onAdEligible();
            }
        }
    }

    public void onAdEligible() {

    }

    // 接受广告关闭消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdConstants adClose) {
        if (getClass().getName().equals(currentAdActivityName)) {
            // Cleared before the callback, so a repeated close event runs adCloseCallBack only once.
            currentAdActivityName = null;
            adCloseCallBack();
        }
    }

    // 广告关闭或无需广告时的页面操作
    public void adCloseCallBack() {

    }

    // 具体加载广告配置的地方
    public final void attachAdView(ViewGroup adContainer) {
        // All three config conditions must hold before the time check is even considered.
        boolean shouldShow = AdConfig2.bannerEnabled && !AdConfig2.adClosed && AdConfig2.adStyle != 5;
        // lastAdShownTime starts at 0, so the first check passes; after a banner at time t, a call
        // at t plus 90000 ms is skipped because 90000 is below the 120000 ms interval.
        if (shouldShow && System.currentTimeMillis() - lastAdShownTime >= adInterval) {
            // The time is stamped before showBannerBottom, so another activity opened within two
            // minutes gets no banner, whatever showBannerBottom does.
            lastAdShownTime = System.currentTimeMillis();
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.showBannerBottom(adContainer);
        }
    }

    /**
     * 判断当前的vip信息，并调用固定逻辑
     */
    public void showAd(String key) {
        boolean canUse = FuncSwitchUtils.canUseFunction(key);
        if (canUse) {
            // 会员直接进入
            adCloseCallBack();
            return;
        }
        // Although written through this, the field is static and shared, so a later showAd from
        // another activity takes over the pending close event.
        this.currentAdActivityName = this.getClass().getName();
        AdManager.getInstance().gateByVip(activityInstance);
    }

    // 不做功能判断，直接展示广告
    public void showAdImmediately() {
        FuncSwitchUtils.fetchUserVipStatus();
        // Unlike showAd, no function check runs first, so gateByVip is always reached.
        this.currentAdActivityName = this.getClass().getName();
        AdManager.getInstance().gateByVip(activityInstance);
    }
}
