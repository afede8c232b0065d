// Stand-in for the Pangle (CSJ) ad SDK's TTAdNative (com.pangle.cn:ads-sdk-pro, vendor repository
// only): loads banner (express) and splash ads.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    /**
     * @param timeout how long the load may take, in milliseconds
     */
    void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout);
}
