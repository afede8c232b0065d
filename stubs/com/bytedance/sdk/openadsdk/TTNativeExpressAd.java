// Stand-in for the Pangle (CSJ) ad SDK's TTNativeExpressAd (com.pangle.cn:ads-sdk-pro, vendor
// repository only): a loaded banner; render() makes its view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** How often a carousel banner changes, in milliseconds. */
    void setSlideIntervalTime(int intervalTime);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    /** The close mark on the banner shows the dislike reasons in a dialog over this activity. */
    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void render();

    View getExpressAdView();
}
