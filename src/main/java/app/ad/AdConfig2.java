package app.ad;

import com.jaldedex.ringtone.maker.App;

/**
 * Mutable static settings shared across the process. AdManager shows a banner only while
 * bannerEnabled is true and adClosed is false.
 */
public class AdConfig2 {

    public static boolean adNoticeOpen = true;
    public static String bannerSlotId = "YOUR_BANNER_SLOT_ID";
    //插屏广告id
    public static String interstitialSlotId = "YOUR_INTERSTITIAL_SLOT_ID";
    //原生广告位Id
    public static String nativeSlotId = "YOUR_NATIVE_SLOT_ID";
    public static boolean bannerEnabled = true;
    public static boolean adClosed = false;
    //是否向服务端查询广告配置
    public static boolean configLoaded = true;
    //不展示开屏广告
    public static boolean skipSplash = false;
    //激励视频、插屏弹窗广告位id
    public static String videoCodeId = "";
    public static String dialogCodeId = "";

    public static String getBannerSlotId() {
        return bannerSlotId;
    }

    //广告显示样式
    public static int adStyle = 1;

    public static void setBannerSlotId(String s) {
        bannerSlotId = s;
    }

    public static void setInterstitialSlotId(String s) {
        interstitialSlotId = s;
    }

    public static void setVideoCodeId(String s) {
        videoCodeId = s;
    }

    public static void setDialogCodeId(String s) {
        dialogCodeId = s;
    }

    public static void setNativeSlotId(String s) {
        nativeSlotId = s;
    }

    public static String getNativeSlotId() {
        return nativeSlotId;
    }

    public static String getInterstitialSlotId() {
        return interstitialSlotId;
    }

    public static boolean isHuaweiDevice() {
        // Compares a string resource with "huawei" instead of reading device properties.
        return "huawei".equals(App.getInstance().getString(2131755112));
    }

    public static void setAdNoticeText(String content) {

    }

    public static void setAdDisplayText(String content) {

    }



}
