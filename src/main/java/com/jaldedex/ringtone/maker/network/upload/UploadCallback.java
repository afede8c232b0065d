package com.jaldedex.ringtone.maker.network.upload;

/**
 * 上传结束时回调一次（主线程）
 */
public interface UploadCallback<T> {
    /**
     * @param result 上传结果，null 表示上传失败
     */
    void onUploaded(T result);
}
