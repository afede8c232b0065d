/*
 * Read-only view of slot settings backed by a PluginValueSet built from a SparseArray, with one
 * fixed integer key per getter. Unlike the other param classes here it has no Builder, so
 * instances come only from a ready-made array. getSubConfig nests an AdConfig2 stored under its
 * own key as a SparseArray.
 */
package com.bytedance.sdk.openadsdk.params;

import plugin.values.impl.impl.impl.impl.ValueSetBuilder;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;

public class SlotConfig {
    /**
     * Final backing store. Each getter below reads a single key from it.
     */
    public final PluginValueSet values;

    public SlotConfig(SparseArray<Object> sparseArray) {
        this.values = ValueSetBuilder.from(sparseArray).build();
    }

    public boolean isEnabled() {
        return values.booleanValue(261011);
    }

    public String getTitle() {
        return values.objectValue(261005, String.class);
    }

    public boolean isClickable() {
        return values.booleanValue(261017);
    }

    public boolean isDownloadable() {
        return values.booleanValue(261008);
    }

    /**
     * Wraps the nested array in a new AdConfig2 on every call, so repeated calls return distinct
     * objects. A null stored value yields null.
     */
    public AdConfig2 getSubConfig() {
        SparseArray sparseArray = values.objectValue(261012, SparseArray.class);
        return sparseArray != null ? new AdConfig2(sparseArray) : null;
    }

    public int getSpacing() {
        return values.intValue(261015);
    }

    public boolean isRequired() {
        return values.booleanValue(261003);
    }

    public int getLimit() {
        return values.intValue(261013);
    }

    public int getOffset() {
        return values.intValue(261014);
    }

    public String getSubtitle() {
        return values.objectValue(261004, String.class);
    }

    public String getTag() {
        return values.objectValue(261002, String.class);
    }

    public boolean isVisible() {
        return values.booleanValue(261007);
    }

    /**
     * Fetched as an object with int[].class, so unlike the int getters the result is a reference
     * that callers should check for null.
     */
    public int[] getSizes() {
        return values.objectValue(261009, int[].class);
    }

    public String getId() {
        return values.objectValue(261001, String.class);
    }

    public int getCount() {
        return values.intValue(261006);
    }
}
