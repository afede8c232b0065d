/*
 * A plain mutable holder for the ad configuration answer. Numbers default to 0 and strings to
 * empty, and only umengId may be null.
 */
package com.jaldedex.ringtone.maker.loginAndVip.model

/**
 * 广告配置（按包名查询）；注销账号也只读它的 code
 */
class AdConfigModel {
    var code = 0
    var msg = ""
    // 1 配置可用
    var status = 0
    var adAppId = ""
    var splashCodeId = ""
    var videoCodeId = ""
    var dialogCodeId = ""
    var bannerCodeId = ""
    // 各渠道审核中的版本号，与当前版本相同时关闭广告
    var huawei = ""
    var oppo = ""
    var vivo = ""
    var xiaomi = ""
    var tencent = ""
    var baidu = ""
    var three = ""
    var honor = ""
    var umengId: String? = null
    // 1 关闭广告
    var closeAd = 0
    var vacationNormal = 0
    var adGeneralMode = 0
    // 1 展示开屏广告
    @get:JvmName("getIsShowSplashAd")
    var isShowSplashAd = 0

    override fun toString(): String {
        return "AdConfigModel(code=$code, status=$status, adAppId='$adAppId', splashCodeId='$splashCodeId', closeAd=$closeAd, isShowSplashAd=$isShowSplashAd)"
    }
}
