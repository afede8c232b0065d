// Stand-in for Tencent Cloud's file recognition SDK (not served by any registry): where the audio
// comes from, the bytes sent along or a URL the service fetches.
package com.tencent.cloud.qcloudasrsdk.filerecognize.common;

public enum QCloudSourceType {
    QCloudSourceTypeUrl,
    QCloudSourceTypeData
}
