// Stand-in for the Pangle (CSJ) ad SDK's TTAdManager (com.pangle.cn:ads-sdk-pro, vendor repository
// only): makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
