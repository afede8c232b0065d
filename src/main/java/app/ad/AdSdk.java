/*
 * Wraps the TTAdSdk ad library: it builds the SDK config, runs init, starts the SDK and reports
 * whether it is ready. The personalised-ads switch is stored in the "ADNotice" preferences and
 * turned into a one-item JSON array. That array is passed as the config's data field, both at init
 * and whenever the switch changes. The static sdkInitialized flag stores what TTAdSdk.init
 * returned, so init is retried after a failure but skipped once it has succeeded. startSdk then
 * either reports success at once or starts the SDK and passes its result on. The custom controller
 * returns false for each capability it is asked about.
 */
package app.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdk {

    /**
     * Set only from TTAdSdk.init's return value; it stays false until an init call succeeds, and
     * isAdSdkReady requires it.
     */
    public static boolean sdkInitialized = false;

    public static void init(TTAdSdk.Callback callback) {
        initSdk(callback);
    }

    public static boolean isAdNoticeOpen() {
        // "isOpen" defaults to true, so personalised ads stay on until the user turns them off.
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isOpen", true);
    }

    public static void initSdk(final TTAdSdk.Callback callback) {
        // Init runs again on each call until it has once returned true, and startSdk runs whether
        // or not init succeeded.
        if (!sdkInitialized) {
            TTAdConfig config = buildAdConfig();
            sdkInitialized = TTAdSdk.init(App.getInstance(), config);
        }
        startSdk(callback);
    }

    public static void setAdNoticeOpen(boolean newValue) {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // The switch is saved first, so a later buildAdConfig reads the new value; the running SDK
        // then gets a config carrying only the data field.
        sharedPreferences.edit().putBoolean("isOpen", newValue).apply();
        TTAdConfig config = (new TTAdConfig.Builder())
                .data(buildPersonalAdsJson(newValue))
                .build();
        TTAdSdk.updateAdConfig(config);
    }

    public static Boolean isOemChannel() {
        String channel = App.getInstance().getString(R.string.md_channel);
        // Compares the build's channel string resource; any other value, including an empty one,
        // gives false.
        return "vivo".equals(channel) || "xiaomi".equals(channel) || "baidu".equals(channel);
    }

    public static boolean isAdSdkReady() {
        return sdkInitialized && TTAdSdk.isSdkReady();
    }

    public static void startSdk(final TTAdSdk.Callback callback) {
        // If the SDK is already ready, the callback fires synchronously and start is never called;
        // a null callback is accepted on every path.
        if (TTAdSdk.isSdkReady()) {
            if (callback != null) {
                callback.success();
            }
        } else {
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void fail(int code, String msg) {
                    if (callback != null) {
                        callback.fail(code, msg);
                    }
                }

                @Override
                public void success() {
                    if (callback != null) {
                        callback.success();
                    }
                }
            });
        }
    }

    /**
     * For true this yields [{"name":"personal_ads_type","value":"1"}] and for false the same with
     * "0"; a JSON exception returns an empty string.
     */
    public static String buildPersonalAdsJson(boolean newValue) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("name", "personal_ads_type");

            String value = newValue ? "1" : "0";
            obj.put("value", value);

            array.put(obj);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public static TTAdConfig buildAdConfig() {
        // Reads the stored switch, so the SDK starts with the user's last choice.
        final String personalAdsJson = buildPersonalAdsJson(isAdNoticeOpen());
        return (new TTAdConfig.Builder())
                .appId(AdConfig2.getAdAppId())
                .directDownloadNetworkType()
                .data(personalAdsJson)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    // Each override below returns false.
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }
                })
                .build();
    }
}
