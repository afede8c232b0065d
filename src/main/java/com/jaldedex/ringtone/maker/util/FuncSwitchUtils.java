/*
 * Keeps the last switch data from the backend in a static field that stays null until a load
 * answers with code 200. While it is null, each getter falls back to a default. A failed or
 * non-200 load keeps the earlier data, and resetFuncState only starts another load. recordFuncUse
 * counts uses per key in its own preferences file.
 */
package com.jaldedex.ringtone.maker.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.databinding.ui.list.media.UserManager;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.entity.SwitchSetData;
import com.jaldedex.ringtone.maker.entity.SwitchSetModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;

/**
 * The function switches from the backend: whether saving needs VIP, which pay methods show, the
 * WeChat pay mode and the referer of the H5 pay page. Until they arrive every function needs VIP.
 */
public class FuncSwitchUtils {
    private static SwitchSetData switchData;

    public static void loadSwitchData() {
        RxHttp.postForm("api/querySwitchByPackage")
                .add("packageName", "com.jaldedex.ringtone.maker")
                .asClass(SwitchSetModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.getCode() == 200) {
                        // Assigned on the main thread; a 200 answer with null data puts every
                        // getter back on its default.
                        switchData = model.getData();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * True when the switches let anyone use the function without VIP.
     */
    public static boolean canUseFunction(String key) {
        return switchData != null && !switchData.getIf_need_vip();
    }

    /**
     * Counts each use of a function on the device.
     */
    public static void recordFuncUse(String key) {
        SharedPreferences prefs = App.getInstance().getSharedPreferences("func_use", Context.MODE_PRIVATE);
        // A new key reads as 0, so its first use stores 1.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public static void fetchUserVipStatus() {
        // Only delegates; the VIP state is kept in UserManager, not here.
        UserManager.getInstance().loadUser();
    }

    public static int getPayMethod() {
        // With no switches loaded yet, both pay methods are offered.
        return switchData == null ? SwitchSetData.PAY_METHOD_BOTH : switchData.getPayMethod();
    }

    public static int getWechatPayMode() {
        // 1 is the mode used until switches arrive.
        return switchData == null ? 1 : switchData.getWxPayMethod();
    }

    public static String getSavedReferer() {
        return switchData == null ? "" : switchData.getPayReferer();
    }

    /**
     * Loads the switches again, e.g. when the pay page lacks its referer.
     */
    public static void resetFuncState() {
        loadSwitchData();
    }
}
