// Stand-in for the Pangle (CSJ) ad SDK's CSJSplashAd (com.pangle.cn:ads-sdk-pro, vendor repository
// only): a loaded splash ad.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        /**
         * @param closeType 1 skipped (tapped), 2 count-down over
         */
        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** Puts the ad's view into the container; it closes by itself after about 3 s, or on a tap. */
    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);
}
