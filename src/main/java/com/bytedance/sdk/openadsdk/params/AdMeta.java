/*
 * Carries creative metadata for an ad, including text, media URLs, sizes and playback numbers, in
 * a PluginValueSet keyed by fixed integers. Getters read typed values (String, int, float,
 * boolean, arrays) by key. The nested Builder starts either empty or from an existing AdMeta's
 * values, writes keys through typed puts, and build converts the result to a SparseArray for the
 * public constructor. This lets callers derive a modified AdMeta by copying one, setting a few
 * fields and building again.
 */
package com.bytedance.sdk.openadsdk.params;

import plugin.values.impl.impl.impl.impl.ValueSetBuilder;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.PluginValueSet;

public class AdMeta {
    /**
     * Final reference read by every getter and by Builder(AdMeta), which seeds a new builder from
     * it.
     */
    public final PluginValueSet values;

    /**
     * Same path as the other param classes: the array is fed to ValueSetBuilder.from and built
     * into the value set the getters read.
     */
    public AdMeta(SparseArray<Object> sparseArray) {
        this.values = ValueSetBuilder.from(sparseArray).build();
    }

    public boolean isClickable() {
        return values.booleanValue(260010);
    }

    public String getButtonText() {
        return values.objectValue(260022, String.class);
    }

    public String getButtonLabel() {
        return values.objectValue(260021, String.class);
    }

    public boolean isVideoMuted() {
        return values.booleanValue(260005);
    }

    public int getDuration() {
        return values.intValue(260015);
    }

    public float getVolume() {
        return values.floatValue(260008);
    }

    public boolean isReplayable() {
        return values.booleanValue(260026);
    }

    public boolean isDownloadable() {
        return values.booleanValue(260011);
    }

    public String getTitle() {
        return values.objectValue(260014, String.class);
    }

    public String getSubtitle() {
        return values.objectValue(260024, String.class);
    }

    /**
     * Fetched with Object.class, so any stored type comes back and the caller must cast it.
     */
    public Object getPayload() {
        return values.objectValue(260023, Object.class);
    }

    /**
     * Stored as an object entry rather than a primitive, so unlike the int getters the result is a
     * reference that callers should be ready to find null.
     */
    public int[] getSizes() {
        return values.objectValue(260017, int[].class);
    }

    public String getImageUrl() {
        return values.objectValue(260003, String.class);
    }

    /**
     * Uses the same key that setWidth writes, so the two stay paired.
     */
    public int getWidth() {
        return values.intValue(2600012);
    }

    public String getDescription() {
        return values.objectValue(260013, String.class);
    }

    public int getHeight() {
        return values.intValue(260016);
    }

    public String getVideoUrl() {
        return values.objectValue(260004, String.class);
    }

    public String getCreativeId() {
        return values.objectValue(260002, String.class);
    }

    public int getBitrate() {
        return values.intValue(260020);
    }

    public String getIconUrl() {
        return values.objectValue(260019, String.class);
    }

    public int getDelay() {
        return values.intValue(260007);
    }

    public float getScale() {
        return values.floatValue(260009);
    }

    public String getName() {
        return values.objectValue(260001, String.class);
    }

    public int getIndex() {
        return values.intValue(260006);
    }

    public int getTimeout() {
        return values.intValue(260018);
    }

    public int getPriority() {
        return values.intValue(260025);
    }

    public static class Builder {
        /**
         * Assigned by exactly one of the two constructors, either a fresh empty builder or one
         * seeded from an existing AdMeta.
         */
        private final ValueSetBuilder builder;

        /**
         * Empty start: only the fields set afterwards end up in the built AdMeta.
         */
        public Builder() {
            builder = ValueSetBuilder.create();
        }

        public AdMeta.Builder setSubtitle(String subtitle) {
            builder.putString(260024, subtitle);
            return this;
        }

        public AdMeta.Builder setDescription(String description) {
            builder.putString(260013, description);
            return this;
        }

        public AdMeta.Builder setButtonLabel(String buttonLabel) {
            builder.putString(260021, buttonLabel);
            return this;
        }

        public AdMeta.Builder setImageUrl(String imageUrl) {
            builder.putString(260003, imageUrl);
            return this;
        }

        public AdMeta.Builder setVideoUrl(String videoUrl) {
            builder.putString(260004, videoUrl);
            return this;
        }

        public AdMeta.Builder setCreativeId(String creativeId) {
            builder.putString(260002, creativeId);
            return this;
        }

        public AdMeta.Builder setIconUrl(String iconUrl) {
            builder.putString(260019, iconUrl);
            return this;
        }

        public AdMeta.Builder setButtonText(String buttonText) {
            builder.putString(260022, buttonText);
            return this;
        }

        public AdMeta.Builder setName(String name) {
            builder.putString(260001, name);
            return this;
        }

        public AdMeta.Builder setTitle(String title) {
            builder.putString(260014, title);
            return this;
        }

        public AdMeta.Builder setHeight(int height) {
            builder.putInt(260016, height);
            return this;
        }

        public AdMeta.Builder setPriority(int priority) {
            builder.putInt(260025, priority);
            return this;
        }

        public AdMeta.Builder setWidth(int width) {
            builder.putInt(2600012, width);
            return this;
        }

        public AdMeta.Builder setDuration(int duration) {
            builder.putInt(260015, duration);
            return this;
        }

        public AdMeta.Builder setBitrate(int bitrate) {
            builder.putInt(260020, bitrate);
            return this;
        }

        public AdMeta.Builder setVideoMuted(boolean videoMuted) {
            builder.putBoolean(260005, videoMuted);
            return this;
        }

        public AdMeta.Builder setTimeout(int timeout) {
            builder.putInt(260018, timeout);
            return this;
        }

        /**
         * Seeds the builder from copy's values so the built result differs only in fields set
         * afterwards. copy must be non-null, because its values field is read directly.
         */
        public Builder(AdMeta copy) {
            this.builder = ValueSetBuilder.copyOf(copy.values);
        }

        public AdMeta.Builder setVolume(float volume) {
            builder.putFloat(260008, volume);
            return this;
        }

        public AdMeta.Builder setIndex(int index) {
            builder.putInt(260006, index);
            return this;
        }

        public AdMeta.Builder setClickable(boolean clickable) {
            builder.putBoolean(260010, clickable);
            return this;
        }

        public AdMeta.Builder setScale(float scale) {
            builder.putFloat(260009, scale);
            return this;
        }

        public AdMeta.Builder setDelay(int delay) {
            builder.putInt(260007, delay);
            return this;
        }

        /**
         * Written as a plain object entry, which getSizes reads back with int[].class under the
         * same key.
         */
        public AdMeta.Builder setSizes(int[] sizes) {
            builder.putObject(260017, sizes);
            return this;
        }

        /**
         * Goes through a SparseArray so the result is made by the same constructor used for raw
         * arrays.
         */
        public AdMeta build() {
            return new AdMeta(builder.build().sparseArray());
        }
    }
}
