/*
 * Holds process-wide ad settings as mutable public static fields that other classes read directly
 * or through plain getters and setters. No field is volatile and no access is synchronized.
 */
package app.ad;

import com.jaldedex.ringtone.maker.App;

/**
 * Mutable static settings shared across the process. AdManager shows a banner only while
 * bannerEnabled is true and adClosed is false.
 */
public class AdConfig2 {

    public static boolean adNoticeOpen = true;
    public static String adAppId = "YOUR_BANNER_SLOT_ID";
    //开屏广告位id
    public static String splashCodeId = "YOUR_INTERSTITIAL_SLOT_ID";
    //banner广告位Id
    public static String bannerCodeId = "YOUR_NATIVE_SLOT_ID";
    public static boolean bannerEnabled = true;
    public static boolean adClosed = false;
    //是否向服务端查询广告配置
    public static boolean configLoaded = true;
    //不展示开屏广告
    public static boolean skipSplash = false;
    //激励视频、插屏弹窗广告位id
    public static String videoCodeId = "";
    public static String dialogCodeId = "";

    public static String getAdAppId() {
        return adAppId;
    }

    //广告显示样式
    public static int adStyle = 1;

    public static void setAdAppId(String s) {
        adAppId = s;
    }

    public static void setSplashCodeId(String s) {
        splashCodeId = s;
    }

    public static void setVideoCodeId(String s) {
        videoCodeId = s;
    }

    public static void setDialogCodeId(String s) {
        dialogCodeId = s;
    }

    public static void setBannerCodeId(String s) {
        bannerCodeId = s;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    /**
     * Reads a string resource by its raw numeric id through the App singleton, so it needs that
     * instance to exist. The comparison with the fixed literal is exact and case-sensitive.
     */
    public static boolean isHuaweiDevice() {
        return "huawei".equals(App.getInstance().getString(2131755112));
    }

    public static void setAdNoticeText(String content) {

    }

    public static void setAdDisplayText(String content) {

    }



}
