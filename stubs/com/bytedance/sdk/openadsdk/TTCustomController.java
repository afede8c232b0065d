// Stand-in for the Pangle (CSJ) ad SDK's TTCustomController (com.pangle.cn:ads-sdk-pro, vendor
// repository only): which device data the app lets the SDK use. The placeholder ads use none.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    /** Whether the SDK may read the list of installed apps. */
    public boolean alist() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }
}
