// Stand-in for the doris media picker's MediaPickerParameter (library not served by any registry):
// what the picker screen lists (images unless audio() or video()), how many items may be ticked,
// its grid columns, and the request code handed back with the result.
package com.doris.media.picker.model;

import java.io.Serializable;

public class MediaPickerParameter implements Serializable {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    private int type = TYPE_IMAGE;
    private int min = 1;
    private int max = 1;
    private int spanCount = 3;
    private int requestCode = 0;
    private boolean statusThemeDark = false;

    /** Dark status bar icons on the picker screen. */
    public MediaPickerParameter statusThemeDark() {
        statusThemeDark = true;
        return this;
    }

    public MediaPickerParameter audio() {
        type = TYPE_AUDIO;
        return this;
    }

    public MediaPickerParameter video() {
        type = TYPE_VIDEO;
        return this;
    }

    public MediaPickerParameter spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public MediaPickerParameter min(int min) {
        this.min = min;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isStatusThemeDark() {
        return statusThemeDark;
    }
}
