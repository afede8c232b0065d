/*
 * Loads a bottom banner express ad through the ad SDK and routes users to VIP or registration
 * screens. One AdManager is kept behind a weak reference and rebuilt on demand. Its native ad
 * loader is created only once the SDK reports ready, either in the constructor or later in
 * getInstance. Callers must call setActivity before showBannerBottom, which loads one ad, renders
 * it and, on render success, swaps the ad view into the given container.
 */
package app.ad;

import app.databinding.ui.list.media.UserManager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.loginAndVip.ui.RegisterActivity;
import com.jaldedex.ringtone.maker.loginAndVip.ui.VipCenterActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdManager {

    //通过弱引用存储实例对象
    public static WeakReference<AdManager> sInstance = new WeakReference<>(null);
    public TTAdNative adNative;
    public Activity activity;

    public AdManager() {
        activity = null;
        adNative = null;
        if (AdSdk.isAdSdkReady()) {
            adNative = AdSdk.getAdManager().createAdNative(App.getInstance());
        }
    }

    public static AdManager getInstance() {
        AdManager instance = sInstance.get();
        if (instance == null) {
            instance = new AdManager();
            sInstance = new WeakReference<>(instance);
        }
        // 懒初始化
        if (instance.adNative == null && AdSdk.isAdSdkReady()) {
            instance.adNative = AdSdk.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }

    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public static Activity getActivity(AdManager instance) {
        return instance.activity;
    }

    /**
     * 显示底部广告 banner 广告
     */
    public void showBannerBottom(final ViewGroup container) {
        // Returns without loading when banners are off or closed, the loader is missing, no
        // activity is set, or the activity is finishing. Both the screen width and the dislike
        // callback use the activity.
        if (!AdConfig2.bannerEnabled || AdConfig2.adClosed || adNative == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Width in dp with 0.5 added, so 1080 px at density 3 gives 360.5. The accepted height is
        // passed as 0.
        float currentScreenWidthDp = DisplayUtils.getScreenWidthDp(activity);
        //创建一个 AdSlot 对象
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig2.getBannerCodeId()).setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(currentScreenWidthDp, 0).build();
        // A one-element array lets the anonymous listeners, which can only capture effectively
        // final locals, reach the ad assigned after loading.
        final TTNativeExpressAd[] ad = new TTNativeExpressAd[1];
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {//加载 banner广告
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Ignores a null or empty list or a null first entry. With an ad count of 1, only
                // index 0 is read.
                if (ads == null || ads.isEmpty() || ads.get(0) == null) return;
                ad[0] = ads.get(0);
                // 30 * 500 is 15000, passed as the banner's slide interval.
                ad[0].setSlideIntervalTime(30 * 500);
                ad[0].setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {

                        View adView = ad[0].getExpressAdView();

                        if (adView != null && container != null) {
                            // Clearing first leaves only the newly rendered banner in the
                            // container.
                            container.removeAllViews();
                            container.addView(adView);
                        }
                    }
                });
                ad[0].setDislikeCallback(getActivity(AdManager.this), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        container.removeAllViews();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The view reaches the container only through onRenderSuccess above, not through
                // this call.
                ad[0].render();

            }
        });
    }

    public final void registerAdListener() {
        EventBus.getDefault().post(new AdConstants());
    }

    /**
     * A null context skips the checks and posts the event. Otherwise a logged-in VIP gets the
     * event, a logged-in non-VIP is sent to the VIP center, and a logged-out user goes to
     * registration with false.
     */
    public void gateByVip(Context activity) {
        if (activity == null) {
            registerAdListener();
            return;
        }
        if (UserManager.getInstance().isLogin()) {
            if (UserManager.getInstance().isVip()) {
                registerAdListener();
            } else {
                VipCenterActivity.start(activity);
            }
        } else {
            RegisterActivity.start(activity, false);
        }

    }

}
