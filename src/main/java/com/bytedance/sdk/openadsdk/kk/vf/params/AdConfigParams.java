/*
 * Flattens an AdConfig into a SparseArray keyed by fixed integer codes, built through a
 * ValueSetBuilder. Most fields are copied as values when toSparseArray runs. The custom controller
 * becomes a nested SparseArray through CustomControllerParams. Plugin update config, age group,
 * theme status and init extras are wrapped in Suppliers that read the AdConfig again on each
 * get().
 */
package com.bytedance.sdk.openadsdk.kk.vf.params;

import proto.values.builder.impl.internal.core.ValueSetBuilder;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.AdConfig;
import com.bytedance.sdk.openadsdk.mediation.init.bridge.values.config.common.MediationConfigValues;

import java.util.Map;
import java.util.function.Supplier;

public class AdConfigParams {

    public static SparseArray<Object> toSparseArray(final AdConfig adConfig) {

        // A null config yields a new empty array rather than null.
        if(adConfig == null) {
            return new SparseArray<>();
        }

        final ValueSetBuilder mySet = ValueSetBuilder.create();
        mySet.putString(261001, adConfig.getAppId());
        mySet.putString(261002, adConfig.getAppName());
        mySet.putBoolean(261003, adConfig.isPaid());
        mySet.putString(261004, adConfig.getKeywords());
        mySet.putString(261005, adConfig.getData());
        mySet.putInt(261006, adConfig.getTitleBarTheme());
        mySet.putBoolean(261007, adConfig.isAllowShowNotify());
        mySet.putBoolean(261008, adConfig.isDebug());
        mySet.putObject(261009, adConfig.getDirectDownloadNetworkType());
        mySet.putBoolean(261011, adConfig.isSupportMultiProcess());
        mySet.putObject(261012, CustomControllerParams.toSparseArray(adConfig.getCustomController()));
        // The Supplier captures adConfig itself, so whoever calls get() later sees the config's
        // value at that time, not at conversion time.
        mySet.putObject(261013, new Supplier<Integer>() {
            @Override
            public Integer get() {
                return adConfig.getPluginUpdateConfig();
            }
        });
        mySet.putObject(261014, new Supplier<Integer>() {
            @Override
            public Integer get() {
                return adConfig.getAgeGroup();
            }
        });
        mySet.putObject(261015, new Supplier<Integer>() {
            @Override
            public Integer get() {
                return adConfig.getThemeStatus();
            }
        });
        // Only a non-null mediation config is wrapped; otherwise null is passed to putObject.
        mySet.putObject(261016,
                adConfig.getMediationConfig() != null ? MediationConfigValues.create(adConfig.getMediationConfig()): null);
        mySet.putBoolean(261017, adConfig.isUseMediation());
        mySet.putObject(261018, new Supplier<Map<String, Object>>() {
            @Override
            public Map<String, Object> get() {
                return adConfig.getInitExtra();
            }
        });

        return mySet.build().sparseArray();
    }

}
