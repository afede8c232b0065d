// Stand-in for Tencent Cloud's file recognition SDK (not served by any registry): the callback
// that receives a recognition result.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFileRecognizerListener {

    /**
     * status 2: result holds the text; 3: nothing recognised; -1: result holds an error JSON
     * {"Response":{"Error":{"Message":"..."}}}.
     */
    void recognizeResult(QCloudFileRecognizer recognizer, long requestId, String result, int status,
            Exception exception);
}
