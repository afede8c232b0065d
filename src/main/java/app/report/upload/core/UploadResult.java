/*
 * Carries an integer status code where zero means success. Of the constructor arguments, only the
 * code is stored.
 */
package app.report.upload.core;

import org.json.JSONObject;

public class UploadResult {

    public final int code;

    public UploadResult(int code) {
        this.code = code;
    }

    public UploadResult(int code, Throwable e) {
        this.code = code;
        if (e != null) {
            e.getMessage();
        }
    }

    public UploadResult(int code, JSONObject result) {
        this.code = code;
    }

    public UploadResult(int code, String result) {
        this.code = code;
    }

    /**
     * Only code 0 counts as success: 200 or -1 both give false.
     */
    public boolean isSuccess() {
        return (code == 0);
    }
}
