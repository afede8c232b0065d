// Stand-in for the Pangle (CSJ) ad SDK's TTAdDislike (com.pangle.cn:ads-sdk-pro, vendor repository
// only): the "not interested" choice on an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        /**
         * @param enforce whether the SDK itself removes the ad
         */
        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
