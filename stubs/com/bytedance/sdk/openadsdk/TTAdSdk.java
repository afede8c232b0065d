// Stand-in for the Pangle (CSJ) ad SDK's TTAdSdk (com.pangle.cn:ads-sdk-pro, vendor repository
// only): init keeps the config, start makes the SDK ready and reports success on the main thread.
// Its ads are plain placeholders (see PlaceholderAdNative).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig config;
    private static Context appContext;
    private static boolean ready;
    private static final TTAdManager adManager = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlaceholderAdNative(context);
        }
    };

    public static boolean init(Context context, TTAdConfig config) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TTAdSdk.config = config;
        return true;
    }

    /**
     * Here the only check is that init has run first. The appId and the rest of the config are
     * never examined, whereas the real SDK sets up against its servers and can call fail for other
     * reasons.
     */
    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config == null || appContext == null) {
                    if (callback != null) {
                        callback.fail(4000, "TTAdSdk.init has not been called");
                    }
                    return;
                }
                ready = true;
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /**
     * Takes the new config's data (e.g. the personalised-ads switch) into the running SDK.
     */
    public static void updateAdConfig(TTAdConfig config) {
        if (TTAdSdk.config != null && config != null && config.data != null) {
            TTAdSdk.config.data = config.data;
        }
    }
}
