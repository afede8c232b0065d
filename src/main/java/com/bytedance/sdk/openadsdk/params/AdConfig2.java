/*
 * Holds ad configuration options in a PluginValueSet keyed by fixed integers. The constructor
 * builds the set from a SparseArray, and each getter reads one key from it. The nested Builder
 * writes the same keys, then passes its finished SparseArray back through that constructor. A
 * nested GeoPoint is kept under its own key as a SparseArray and rebuilt on read, so
 * Builder.setExtras and getExtras depend on that shared form.
 */
package com.bytedance.sdk.openadsdk.params;

import plugin.values.impl.impl.impl.impl.ValueSetBuilder;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;

import java.util.Map;

public class AdConfig2 {
    /**
     * Backing store for every getter. Each accessor reads one integer key, and the Builder setter
     * for the same option writes that same key, e.g. 262108 for fullscreen in both isFullscreen
     * and setFullscreen.
     */
    public final PluginValueSet values;

    /**
     * Accepts any raw key-to-value array, whether from Builder.build or from a parent such as
     * SlotConfig.getSubConfig, and rebuilds it through ValueSetBuilder so every instance reads
     * values the same way.
     */
    public AdConfig2(SparseArray<Object> sparseArray) {
        this.values = ValueSetBuilder.from(sparseArray).build();
    }

    public String getTitle() {
        return values.objectValue(262105, String.class);
    }

    public boolean isFullscreen() {
        return values.booleanValue(262108);
    }

    /**
     * The value is fetched as a raw Map and returned as Map<String, Object> without a check, so
     * its entry types are whatever the code that stored it put there.
     */
    public Map<String, Object> getExtraMap() {
        return values.objectValue(262119, Map.class);
    }

    public boolean isPreload() {
        return values.booleanValue(262120);
    }

    public String getDesc() {
        return values.objectValue(262107, String.class);
    }

    public String getImageUrl() {
        return values.objectValue(262112, String.class);
    }

    public boolean isAutoPlay() {
        return values.booleanValue(262104);
    }

    public String getAppName() {
        return values.objectValue(262109, String.class);
    }

    public boolean isDebug() {
        return values.booleanValue(262121);
    }

    public boolean isLooping() {
        return values.booleanValue(262106);
    }

    public boolean isSkippable() {
        return values.booleanValue(262103);
    }

    public boolean isCached() {
        return values.booleanValue(262111);
    }

    /**
     * Rebuilds a GeoPoint from the SparseArray stored under its key, making a new object on every
     * call, and returns null instead of a point when that stored value is null.
     */
    public GeoPoint getExtras() {
        SparseArray sparseArray = values.objectValue(262102, SparseArray.class);
        return sparseArray != null ? new GeoPoint(sparseArray) : null;
    }

    public boolean isMuted() {
        return values.booleanValue(262101);
    }

    public boolean isVisible() {
        return values.booleanValue(262110);
    }

    public static class Builder {
        /**
         * Each setter below writes one key and returns this so calls can be chained, and the keys
         * match the getters above.
         */
        private final ValueSetBuilder builder = ValueSetBuilder.create();

        public Builder setFullscreen(boolean fullscreen) {
            builder.putBoolean(262108, fullscreen);
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            builder.putBoolean(262104, autoPlay);
            return this;
        }

        public AdConfig2.Builder setLooping(boolean looping) {
            builder.putBoolean(262106, looping);
            return this;
        }

        public Builder setSkippable(boolean skippable) {
            builder.putBoolean(262103, skippable);
            return this;
        }

        public Builder setCached(boolean cached) {
            builder.putBoolean(262111, cached);
            return this;
        }

        public AdConfig2.Builder setMuted(boolean muted) {
            builder.putBoolean(262101, muted);
            return this;
        }

        public Builder setVisible(boolean visible) {
            builder.putBoolean(262110, visible);
            return this;
        }

        public Builder setAppName(String appName) {
            builder.putString(262109, appName);
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            builder.putString(262112, imageUrl);
            return this;
        }

        public Builder setDesc(String desc) {
            builder.putString(262107, desc);
            return this;
        }

        public Builder setExtras(GeoPoint extras) {
            // Stored as the point's SparseArray, the form getExtras reads back.
            builder.putObject(262102, extras != null ? extras.values.sparseArray() : null);
            return this;
        }

        public Builder setTitle(String title) {
            builder.putString(262105, title);
            return this;
        }

        /**
         * Converts to a SparseArray first, so built configs go through the same constructor as
         * arrays that arrive from elsewhere.
         */
        public AdConfig2 build() {
            return new AdConfig2(builder.build().sparseArray());
        }
    }
}
