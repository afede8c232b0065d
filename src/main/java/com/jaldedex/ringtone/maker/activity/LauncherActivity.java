/*
 * Runs the launch screen: unless this is only a bring-to-front, it loads the saved user, resets ad
 * timing and, when AdConfig2.configLoaded is set, fetches ad settings by package name. The server
 * reply fills the static AdConfig2 fields (code IDs, adClosed, skipSplash, adStyle). After a 500
 * ms delay the ad SDK is initialised, and onInitSuccess reads those fields to choose between a
 * splash ad and the main screen. SDK failure, closed or skipped ads, splash load or render failure
 * and splash close all end in goToMain, which starts Umeng and MainActivity and then finishes this
 * screen with no animation.
 */
package com.jaldedex.ringtone.maker.activity;

import app.ad.AdConfig2;
import app.ad.AdSdk;
import app.ad.DisplayUtils;
import app.databinding.ui.list.media.AppConfig;
import app.databinding.ui.list.media.UserManager;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import io.reactivex.rxjava3.observers.DefaultObserver;
import com.rxjava.rxlife.RxLife;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;
import com.jaldedex.ringtone.maker.ad.AdActivity;
import com.jaldedex.ringtone.maker.base.BaseActivity;
import com.jaldedex.ringtone.maker.loginAndVip.model.AdConfigModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 启动页：加载广告配置 → 初始化广告 SDK → 开屏广告 → 主界面。
 */
public class LauncherActivity extends BaseActivity {

    @BindView(R.id.splash_container)
   @SuppressLint("NonConstantResourceId")
   public FrameLayout mSplashContainer;
    /**
     * Number of the current ad-config request, starting at 1; onError compares it against 2 to cap
     * the retries.
     */
    private int retryCount = 1;
    @Override
    public int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void init() {

        // The flag is set when an existing instance is brought forward rather than freshly
        // launched, so finishing here leaves the running task as it was.
        boolean isBroughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;

       // 启动页被带到前台时直接关闭，避免重复启动
        if(isBroughtToFront){
            finish();
            return ;
        }
        UserManager.getInstance().loadUserFromStorage(false);


        // 清除广告状态
        AdActivity.adRecordTime = 0;
        AdActivity.lastAdShownTime = 0;

        // 获取配置
        if (AppConfig.enabled) {
            AppConfig.fetchSupportQq();
        }

        // When configLoaded is false no request is made and init runs with showSplash false, so
        // onInitSuccess goes straight to goToMain without a splash.
        if (AdConfig2.configLoaded) {
            fetchAdConfig();
        } else {
            scheduleInit(false);
        }
    }

    private void fetchAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryAdIdByPackage");
        // The package name is the fixed prefix plus the channel string. For example, channel
        // "oppo" gives "com.jaldedex.ringtone.maker.oppo".
        request.add("packageName",
                "com.jaldedex.ringtone.maker." +
                App.getInstance().getString(R.string.md_channel)
        );
        // RxLife.toMain delivers the callbacks on the main thread and binds the subscription to
        // this activity's lifecycle.
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable e) {
                        // Three requests are made at most: the first failure raises the count from
                        // 1 to 2 and retries, the second from 2 to 3 and retries, and the third
                        // sees 3 > 2 and moves on to splash init with the existing config.
                        if(retryCount>2){
                            scheduleSplashInit();
                            return ;
                        }
                        retryCount++;
                        fetchAdConfig();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel model) {
                        System.out.println(model);
                        // Both code 200 and status 1 are needed; any other reply leaves the code
                        // IDs unchanged and sets adClosed only from closeAd.
                        if (model.getCode() == 200 && 1 == model.getStatus()) {


                            AdConfig2.setAdAppId(model.getAdAppId());
                            AdConfig2.setSplashCodeId(model.getSplashCodeId());
                            AdConfig2.setVideoCodeId(model.getVideoCodeId());
                            AdConfig2.setDialogCodeId(model.getDialogCodeId());
                            AdConfig2.setBannerCodeId(model.getBannerCodeId());
                            String channel = App.getInstance().getString(R.string.md_channel);
                            // The channel picks which per-channel field is compared,
                            // case-insensitively, with the fixed version string; a match turns ads
                            // off. A channel with no case here, or the label "tecent" as spelled,
                            // leaves adClosed as it was.
                            switch (channel) {
                                case "huawei":
                                    // 华为渠道
                                     AdConfig2.adClosed =  "2.1.7".equalsIgnoreCase(model.getHuawei());
                                    break;
                                case "oppo":
                                     AdConfig2.adClosed = "2.1.7".equalsIgnoreCase(model.getOppo());
                                    break;
                                case "vivo":
                                    AdConfig2.adClosed = "2.1.7".equalsIgnoreCase(model.getVivo());
                                    break;
                                case "xiaomi":
                                    AdConfig2.adClosed = "2.1.7".equalsIgnoreCase(model.getXiaomi());
                                    break;
                                case "tecent":
                                    AdConfig2.adClosed =  "2.1.7".equalsIgnoreCase(model.getTencent());
                                    break;
                                case "baidu":
                                    AdConfig2.adClosed = "2.1.7".equalsIgnoreCase(model.getBaidu());
                                    break;
                                case "three":
                                    AdConfig2.adClosed =  "2.1.7".equalsIgnoreCase(model.getThree());
                                    break;
                                case "honor":
                                    AdConfig2.adClosed =  "2.1.7".equalsIgnoreCase(model.getHonor());
                                    break;

                            }
                            // closeAd of 1 overrides the channel result, so ads are off even when
                            // no version string matched.
                            if(model.getCloseAd() == 1){
                                AdConfig2.adClosed = true;
                            }


                            AdConfig2.adStyle = model.getVacationNormal();
                            AdConfig2.adStyle = model.getAdGeneralMode();

                            // Any value other than 1, including 0 or an unexpected number, sets
                            // skipSplash and so rules out the splash ad.
                            AdConfig2.skipSplash =  model.getIsShowSplashAd() !=1;

                            // The analytics key is replaced only by an ID longer than 5
                            // characters; otherwise initUmeng uses the key AppConfig already
                            // holds.
                            if (model.getUmengId() != null && model.getUmengId().length() > 5) {
                                AppConfig.clientKey = model.getUmengId();
                            }
                        } else {
                            // 判断关闭参数是否有效
                            AdConfig2.adClosed = 1 == model.getCloseAd();
                        }

                        // Applied after both branches, so a Huawei device has ads off whatever the
                        // server returned.
                        if(AdConfig2.isHuaweiDevice()){
                            AdConfig2.adClosed = true;
                        }

                        scheduleSplashInit();
                    }
                });
    }

    /**
     * Both the success path and the path that runs out of retries go through here, so either way
     * init runs with the splash allowed.
     */
    private void scheduleSplashInit() {
      scheduleInit(true);
    }

    /**
     * 初始化广告 SDK，成功后根据 skipSplash 和 adClosed 决定走向主界面还是展示开屏。
     */
    private void initAdSdk(boolean showSplash) {
        Log.i("广告TAG", "开始初始化");
        AdSdk.initSdk(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
                // runOnUiThread moves the decision to the main thread, where loadSplashAd adds
                // views and goToMain starts an activity.
                runOnUiThread(() -> onInitSuccess(showSplash));
            }

            @Override
            public void fail(int code, String msg) {
                Log.i("广告TAG", "初始化失败");
                // 初始化失败时跳过广告
                AdConfig2.adClosed = true;
                runOnUiThread(LauncherActivity.this::onInitFailed);
            }
        });
    }

    private void onInitSuccess(boolean showSplash) {
        // 满足条件且广告未关闭时加载开屏广告
        if(!AdConfig2.skipSplash && showSplash && !AdConfig2.adClosed){
                loadSplashAd();
            }else {
                // 否则直接进入主界面
                goToMain();
            }
    }

    private void onInitFailed() {
        // 初始化失败时直接进入主界面
        goToMain();
    }

    /**
     * 加载开屏广告并展示，关闭后跳转主界面；加载或渲染失败时也进入主界面。
     */
    private void loadSplashAd() {
        // Without a ready SDK no ad manager can be used, so the launch continues to the main
        // screen.
        if(!AdSdk.isAdSdkReady()) {
            goToMain();
            return;
        }

        // 动态获取真实屏幕尺寸
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeightWithStatusBar(this);

        // 在获取屏幕尺寸后（包括状态栏和导航栏等完整尺寸）
        float expressWidth = DisplayUtils.getScreenWidthDp(this);
        float adjustedHeight = DisplayUtils.pxToDp(this, screenHeight);
        // 创建 TTAdNative
        TTAdNative ad = AdSdk.getAdManager().createAdNative(this);
        //创建开屏广告请求参数 AdSlot, 具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig2.getSplashCodeId()) //广告位id
                .setExpressViewAcceptedSize(expressWidth,adjustedHeight)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .build();
        // The trailing 3000 is the load timeout in milliseconds passed to the SDK.
        ad.loadSplashAd(adSlot,new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                //开屏广告成功回调
                if (splashAd == null) {
                    return;
                }
                // The container is made visible before the ad view is placed into it.
                mSplashContainer.setVisibility(View.VISIBLE);
                //把SplashView 添加到ViewGroup中
                splashAd.showSplashView(mSplashContainer);
                //设置开屏广告监听
                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    // Every close, whatever closeType holds, leads to the main screen.
                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        //开屏广告关闭
                        goToMain();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError csjAdError) {
                //开屏广告展示失败回调
                goToMain();


            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                //开屏广告加载成功回调
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                //开屏广告加载失败回调
                goToMain();
            }
        },3000);
    }



    /**主界面*/
    private void goToMain() {
        // Umeng starts here so it picks up any clientKey that the config reply replaced.
        initUmeng();
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back from the main screen does
        // not return here.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, this turns off the exit animation for every finish of this
        // activity, including the early bring-to-front exit.
        overridePendingTransition(0, 0);
    }
    /**
     * 延迟初始化广告 SDK；未配置开屏广告位时关闭广告。
     * @param showSplash 是否允许展示开屏广告
     */
    private void scheduleInit(boolean showSplash) {

       // TextUtils.isEmpty is true for both null and "", so a missing splash code ID turns ads off
       // before the SDK starts.
       if( TextUtils.isEmpty(AdConfig2.getSplashCodeId()))
        {
            AdConfig2.adClosed = true;
        }
        // The handler runs on the main looper, so initAdSdk starts on the main thread half a
        // second later.
        new Handler(getMainLooper()).postDelayed(() -> initAdSdk(showSplash), 500);
    }

    private void initUmeng() {

        // The last argument, the push secret, is passed as an empty string.
        UMConfigure.init(this, AppConfig.clientKey, getString(R.string.md_channel),
          UMConfigure.DEVICE_TYPE_PHONE,"");

        // AUTO mode lets the analytics SDK record activity pages without manual page calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }



    @Override
    public void onDestroy() {
        // Removing the ad views detaches the splash view from the container before the activity is
        // torn down.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
