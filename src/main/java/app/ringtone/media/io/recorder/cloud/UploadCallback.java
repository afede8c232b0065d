/*
 * Receives an upload's outcome, which is either a link or a failure with no details.
 */
package app.ringtone.media.io.recorder.cloud;

public interface UploadCallback {
    void onUploadSuccess(String url);
    void onUploadFailure();
}
