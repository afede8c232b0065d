/*
 * checkAppVersion posts the package and the installed versionName. On the main thread, it passes
 * the answer to UpdateAppUtils only when code is 200 and compareVersions finds the returned
 * version strictly newer. currentVersion falls back to an empty string when the package info
 * cannot be read.
 */
package com.jaldedex.ringtone.maker.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.entity.AppUpdateModel;
import com.jaldedex.ringtone.maker.entity.AppUpdateResp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import rxhttp.wrapper.param.RxHttp;
import update.UpdateAppUtils;

/**
 * Asks the backend for the newest version; when it is newer than this one, UpdateAppUtils shows
 * the update dialog with its notes and download link.
 */
public class CheckVersionUtils {
    public static void checkAppVersion() {
        RxHttp.postForm("api/appIsRenew")
                .add("packageName", "com.jaldedex.ringtone.maker")
                .add("versionName", currentVersion())
                .asClass(AppUpdateResp.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    AppUpdateModel update = resp.getObj();
                    if (resp.getCode() == 200 && update != null
                            && compareVersions(update.getVersionName(), currentVersion()) > 0) {
                        UpdateAppUtils.getInstance()
                                .apkUrl(update.getApkUrl())
                                .updateTitle(update.getAppName() + " " + update.getVersionName())
                                .updateContent(update.getRenewContent())
                                .update();
                    }
                }, Throwable::printStackTrace);
    }

    private static String currentVersion() {
        try {
            PackageInfo info = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers: "2.1.10" is newer than "2.1.7".
     */
    static int compareVersions(String a, String b) {
        // split takes a regex, hence the escaped dot. Trailing empty parts are dropped, so "2.1."
        // splits like "2.1".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            // Non-numeric parts count as 0, so 2.1.beta compares like 2.1.0. A part too large for
            // an int also lands here.
            return 0;
        }
    }
}
