/*
 * Converts an AdSlot to and from a SparseArray keyed by integer codes. toSparseArray writes each
 * slot field under its key, holding reward name, reward amount and icon style as Suppliers read on
 * demand and mapping the load type to an integer. toAdSlot reads the same keys back into an
 * AdSlot.Builder and turns the integer load type back into the enum. The mediation slot travels as
 * an object under its own key and is recovered by MediationSlotProvider, which calls that object
 * as a function.
 */
package com.bytedance.sdk.openadsdk.kk.vf.params;

import proto.values.builder.impl.internal.core.ValueSetBuilder;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.host.bridge.adapter.FunctionAdapter;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.bridge.values.slot.MediationAdSlotValues;

import java.util.function.Function;
import java.util.function.Supplier;

public class AdSlotParams {

    public static final SparseArray<Object> toSparseArray(final AdSlot adSlot) {
        // A null slot gives a new empty array, not null.
        if (adSlot == null) {
            return new SparseArray<>();
        }
        final ValueSetBuilder mySet = ValueSetBuilder.create();
        mySet.putString(260001, adSlot.getAdId());
        mySet.putString(260002, adSlot.getCreativeId());
        mySet.putString(260003, adSlot.getExt());
        mySet.putString(260004, adSlot.getCodeId());
        mySet.putBoolean(260005, adSlot.isAutoPlay());
        mySet.putInt(260006, adSlot.getImgAcceptedWidth());
        mySet.putInt(260007, adSlot.getImgAcceptedHeight());
        mySet.putFloat(260008, adSlot.getExpressViewAcceptedWidth());
        mySet.putFloat(260009, adSlot.getExpressViewAcceptedHeight());
        mySet.putBoolean(260010, adSlot.isSupportDeepLink());
        mySet.putBoolean(260011, adSlot.isSupportRenderConrol());
        mySet.putInt(2600012, adSlot.getAdCount());
        mySet.putString(260013, adSlot.getMediaExtra());
        mySet.putString(260014, adSlot.getUserID());
        mySet.putInt(260015, adSlot.getOrientation());
        mySet.putInt(260016, adSlot.getNativeAdType());
        mySet.putObject(260017, adSlot.getExternalABVid());
        mySet.putInt(260018, adSlot.getAdloadSeq());
        mySet.putString(260019, adSlot.getPrimeRit());
        mySet.putInt(260020, adSlot.getAdType());
        mySet.putString(260021, adSlot.getBidAdm());
        mySet.putString(260022, adSlot.getUserData());
        // The enum is stored as an Integer; for example PRELOAD becomes 1, and a null or unmapped
        // type gives null.
        mySet.putObject(260023, toLoadTypeValue(adSlot.getAdLoadType()));
        mySet.putObject(260024, new Supplier<String>() {
            @Override
            public String get() {
                return adSlot.getRewardName();
            }
        });
        mySet.putObject(260025, new Supplier<Integer>() {
            @Override
            public Integer get() {
                return adSlot.getRewardAmount();
            }
        });
        mySet.putObject(260026, new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return adSlot.isSupportIconStyle();
            }
        });
        // The mediation key is written only when the slot has a mediation slot; with none, nothing
        // is put under that key.
        if (adSlot.getMediationAdSlot() != null) {
            mySet.putObject(8260028,
                    new MediationAdSlotValues(adSlot.getMediationAdSlot()));
        }
        return mySet.build().sparseArray();
    }

    public static AdSlot toAdSlot(SparseArray<Object> obj) {
        final AdSlot.Builder builder = new AdSlot.Builder();
        // Rebuilds a ValueSet from the incoming array; the typed reads below use the same keys
        // that toSparseArray writes.
        final ValueSet values = ValueSetBuilder.from(obj).build();
        if (values != null) {
            // The stored mediation object is adapted into a Function and wrapped so the builder
            // can ask it for an IMediationAdSlot.
            final MediationSlotProvider mediationSlotProvider = new MediationSlotProvider(
                    FunctionAdapter.toFunction(values.objectValue(8260028, Object.class)));
            builder.setAdId(values.stringValue(260001))
                    .setCreativeId(values.stringValue(260002))
                    .setExt(values.stringValue(260003))
                    .setCodeId(values.stringValue(260004))
                    .setIsAutoPlay(values.booleanValue(260005))
                    .setImageAcceptedSize(values.intValue(260006),
                            values.intValue(260007))
                    .setExpressViewAcceptedSize(values.floatValue(260008),
                            values.floatValue(260009))
                    .setSupportDeepLink(values.booleanValue(260010))
                    .setAdCount(values.intValue(2600012))
                    .setMediaExtra(values.stringValue(260013))
                    .setUserID(values.stringValue(260014))
                    .setExternalABVid(values.objectValue(260017, int[].class))
                    .setAdloadSeq(values.intValue(260018))
                    .setPrimeRit(values.stringValue(260019))
                    .setAdType(values.intValue(260020))
                    .withBid(values.stringValue(260021))
                    .setUserData(values.stringValue(260022))
                    .setAdLoadType(toAdLoadType(values.intValue(260023)))
                    .setMediationAdSlot(mediationSlotProvider.getMediationAdSlot())
                    .setOrientation(values.intValue(260015))
                    .setRewardName(values.objectValue(260024, String.class))
                    .setRewardAmount(values.intValue(260025));
            // Render control is switched on by calling supportRenderControl only when the stored
            // flag is true; a false flag leaves the builder unchanged.
            if (values.booleanValue(260011)) {
                builder.supportRenderControl();
            }
        }
        return builder.build();
    }

    /**
     * Maps the enum to the integer written under the load type key: UNKNOWN to -1, LOAD to 3,
     * PRELOAD to 1, and null or any other constant to null.
     */
    private static Integer toLoadTypeValue(TTAdLoadType loadType) {
        if (loadType == null) {
            return null;
        }
        if (loadType == TTAdLoadType.UNKNOWN) {
            return -1;
        } else if (loadType == TTAdLoadType.LOAD) {
            return 3;
        } else if (loadType == TTAdLoadType.PRELOAD) {
            return 1;
        } else {
            return null;
        }
    }

    /**
     * Reverses toLoadTypeValue: 3 gives LOAD, 1 gives PRELOAD, and anything else, including -1,
     * falls back to UNKNOWN, so UNKNOWN also survives a round trip.
     */
    private static TTAdLoadType toAdLoadType(int value) {
        if (value == 3) {
            return TTAdLoadType.LOAD;
        }
        if (value == 1) {
            return TTAdLoadType.PRELOAD;
        }
        return TTAdLoadType.UNKNOWN;
    }

    /**
     * Wraps a function that answers a request SparseArray; here it pulls the mediation slot out of
     * the object stored in the slot array.
     */
    public static class MediationSlotProvider {

        private Function<SparseArray<Object>, Object> converter;

        public MediationSlotProvider(Function<SparseArray<Object>, Object> create) {
            converter = create;
        }

        /**
         * Sends a one-entry request array to the converter and returns the result only if it is an
         * IMediationAdSlot; any other result, including null, yields null.
         */
        public IMediationAdSlot getMediationAdSlot() {
            // ask the wrapped function for the mediation ad slot
            SparseArray<Object> obj = new SparseArray<>();
            obj.put(-99999987, 8260031);
            final Object slot = converter.apply(obj);
            if(slot instanceof IMediationAdSlot) {
                return (IMediationAdSlot)slot;
            } else {
                return null;
            }
        }
    }

}
