// Stand-in for Tencent Cloud's file recognition SDK (not served by any registry): the request of
// one recognition, audio bytes or URL and the result options.
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType;

public class QCloudFileRecognitionParams {

    private byte[] data;
    private String url;
    private QCloudSourceType sourceType;
    /**
     * These options are stored and never read here, so they change nothing; the real SDK sends
     * them to the service with the request.
     */
    private String callbackUrl;
    private int filterModal;
    private int filterDirty;
    private int convertNumMode;

    public static QCloudFileRecognitionParams defaultRequestParams() {
        return new QCloudFileRecognitionParams();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public QCloudSourceType getSourceType() {
        return sourceType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceType(QCloudSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setFilterModal(int filterModal) {
        this.filterModal = filterModal;
    }

    public void setFilterDirty(int filterDirty) {
        this.filterDirty = filterDirty;
    }

    public void setConvertNumMode(int convertNumMode) {
        this.convertNumMode = convertNumMode;
    }
}
