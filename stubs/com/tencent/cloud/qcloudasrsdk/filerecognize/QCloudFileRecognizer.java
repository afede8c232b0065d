// Stand-in for Tencent Cloud's file recognition SDK (not served by any registry): sends a
// recognition request and reports the result to the listener on the main thread. Recognition
// itself is not done yet: every request is answered with status -1 and an error JSON.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFileRecognitionParams;

public class QCloudFileRecognizer {

    private final String appId;
    private final String secretId;
    private final String secretKey;
    private QCloudFileRecognizerListener callback;

    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setCallback(QCloudFileRecognizerListener callback) {
        this.callback = callback;
    }

    public void recognize(QCloudFileRecognitionParams params) {
        final QCloudFileRecognizerListener listener = callback;
        if (listener == null) {
            return;
        }
        final String error = "{\"Response\":{\"Error\":{\"Message\":\"Speech recognition is not available\"}}}";
        new Handler(Looper.getMainLooper()).post(
                () -> listener.recognizeResult(this, 0L, error, -1, null));
    }
}
