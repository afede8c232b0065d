/*
 * Holds a latitude and longitude pair as doubles in a PluginValueSet keyed by integers. Its
 * Builder collects both values with SparseValueBuilder and hands the resulting SparseArray to the
 * constructor. AdConfig2 stores and restores points in that same SparseArray form.
 */
package com.bytedance.sdk.openadsdk.params;

import plugin.values.impl.impl.impl.impl.ValueSetBuilder;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;
import com.bytedance.sdk.openadsdk.bridge.SparseValueBuilder;

public class GeoPoint {
    /**
     * Read by AdConfig2.Builder.setExtras, which stores values.sparseArray() so that
     * AdConfig2.getExtras can rebuild the point.
     */
    public PluginValueSet values;

    public GeoPoint(SparseArray<Object> sparseArray) {
        this.values = ValueSetBuilder.from(sparseArray).build();
    }

    public double getLongitude() {
        return values.doubleValue(262002);
    }

    public double getLatitude() {
        return values.doubleValue(262001);
    }

    public static class Builder {
        private final SparseValueBuilder builder = SparseValueBuilder.create();

        /**
         * Boxed before the put. getLongitude reads the value back with doubleValue under the same
         * key.
         */
        public Builder setLongitude(double longitude) {
            builder.put(262002, Double.valueOf(longitude));
            return this;
        }

        public Builder setLatitude(double latitude) {
            builder.put(262001, Double.valueOf(latitude));
            return this;
        }

        public GeoPoint build() {
            return new GeoPoint(builder.build());
        }
    }
}
