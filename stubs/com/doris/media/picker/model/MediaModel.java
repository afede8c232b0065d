// Stand-in for the doris media picker's MediaModel (library not served by any registry): one media
// file found on the device, as the picker hands it back (path, file name, duration, size).
package com.doris.media.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.doris.media.picker.utils.MediaUtils;

import java.util.Locale;

public class MediaModel implements Parcelable {
    private String path;
    private String name;
    /** Milliseconds; 0 when unknown (images, unreadable files). */
    private final long duration;
    /** Bytes. */
    private final long size;

    public MediaModel(String path, String name, long duration, long size) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    /** The duration as "mm:ss". */
    public String getDurationTransform() {
        return MediaUtils.INSTANCE.formatTime((int) duration);
    }

    /** The size as "512 B", "12.30 KB", "3.45 MB" or "1.02 GB". */
    public String getSizeTransform() {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(size);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
