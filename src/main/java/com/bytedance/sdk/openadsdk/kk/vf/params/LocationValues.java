/*
 * Carries a location's latitude and longitude both ways: toSparseArray copies a LocationProvider
 * into an array under two keys, and an instance reads the same two keys back from a ValueSet to
 * act as a LocationProvider.
 */
package com.bytedance.sdk.openadsdk.kk.vf.params;

import proto.values.builder.impl.internal.core.ValueSetBuilder;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.LocationProvider;

public class LocationValues implements LocationProvider {
    private ValueSet values;

    public LocationValues(ValueSet values) {
        // A null ValueSet is replaced by the empty set, so the getters need no null check.
        this.values = values != null ? values : ValueSetBuilder.EMPTY;
    }

    public static SparseArray<Object> toSparseArray(LocationProvider provider) {
        if (provider == null) {
            return null;
        }
        ValueSetBuilder mySet = ValueSetBuilder.create();
        mySet.putDouble(262001, provider.getLatitude());
        mySet.putDouble(262002, provider.getLongitude());
        return mySet.build().sparseArray();
    }

    @Override
    public double getLatitude() {
        return this.values.doubleValue(262001);
    }

    @Override
    public double getLongitude() {
        return this.values.doubleValue(262002);
    }
}
