/*
 * Flattens a TTCustomController's privacy switches and device identifiers into a SparseArray keyed
 * by integer codes. Every entry except the mediation privacy config is a Supplier that consults
 * the controller each time get() is called, so the receiver sees current answers rather than a
 * snapshot. The mediation privacy config is converted once, up front. A null controller is
 * accepted: the boolean checks then report true, identifier strings, the location and the privacy
 * map report null, and a separate entry reports that the controller was null.
 */
package com.bytedance.sdk.openadsdk.kk.vf.params;

import proto.values.builder.impl.internal.core.ValueSetBuilder;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.bridge.values.config.privacy.MediationPrivacyConfigValues;

import java.util.Map;
import java.util.function.Supplier;

public class CustomControllerParams {

    /**
     * Unlike the other converters, there is no null guard up front; each entry handles the null
     * controller case itself.
     */
    public static final SparseArray<Object> toSparseArray(final TTCustomController customController) {
        ValueSetBuilder mySet = ValueSetBuilder.create();
        mySet.putObject(262101, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // With no controller the short-circuit makes the permission default to true, and
                // the controller method is not called.
                return customController == null || customController.isCanUseLocation();
            }
        });
        mySet.putObject(262102, new Supplier<SparseArray<Object>>() {
            @Override
            public SparseArray<Object> get() {
                // The location array is rebuilt on every get(); a null controller and a null
                // location both end as a null array from LocationValues.toSparseArray.
                return LocationValues.toSparseArray(customController == null ? null : customController.getTTLocation());
            }
        });
        mySet.putObject(262103, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.alist();
            }
        });
        mySet.putObject(262104, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.isCanUsePhoneState();
            }
        });
        mySet.putObject(262105, new Supplier<String>() {
            @Override
            public String get() {
                return customController == null ? null : customController.getDevImei();
            }
        });
        mySet.putObject(262106, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.isCanUseWifiState();
            }
        });
        mySet.putObject(262107, new Supplier<String>() {
            @Override
            public String get() {
                return customController == null ? null : customController.getMacAddress();
            }
        });
        mySet.putObject(262108, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.isCanUseWriteExternal();
            }
        });
        mySet.putObject(262109, new Supplier<String>() {
            @Override
            public String get() {
                return customController == null ? null : customController.getDevOaid();
            }
        });
        mySet.putObject(262110, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.isCanUseAndroidId();
            }
        });
        // Evaluated eagerly, unlike the Suppliers: the privacy config is read once here, and null
        // is passed when the controller or its config is missing.
        mySet.putObject(262113,
                customController == null || customController.getMediationPrivacyConfig() == null ?
                        null : MediationPrivacyConfigValues.create(customController.getMediationPrivacyConfig()));
        mySet.putObject(262112, new Supplier<String>() {
            @Override
            public String get() {
                return customController == null ? null : customController.getAndroidId();
            }
        });
        mySet.putObject(262111, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.isCanUsePermissionRecordAudio();
            }
        });
        mySet.putObject(262119, new Supplier<Map>() {
            @Override
            public Map get() {
                return customController == null ? null : customController.userPrivacyConfig();
            }
        });
        mySet.putObject(262120, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null || customController.isCanUseMessage();
            }
        });
        // Returns true only when no controller was given, which is exactly when every boolean
        // entry above reports its default true instead of a controller answer.
        mySet.putObject(262121, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return customController == null;
            }
        });
        return mySet.build().sparseArray();
    }

}
