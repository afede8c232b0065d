/*
 * Keeps one lazily created instance whose OkHttpClient adds HeaderInterceptor's headers to each
 * request. upload runs uploadFile for each path in turn on an io thread and collects the returned
 * addresses. The first error stops the rest, and the callback then gets null.
 */
package com.jaldedex.ringtone.maker.network.upload;

import android.text.TextUtils;

import app.databinding.ui.list.base.HeaderInterceptor;
import app.databinding.ui.list.media.ApiUrls;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 图片上传：每张图片一个 multipart 请求（字段 file）发到后台 api/uploadImage，
 * 后台返回 {code:200, obj:"图片地址"}。
 */
public class ImageUploader {
    private static ImageUploader instance;

    /**
     * One client serves every upload, so its connection pool and timeouts are shared.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new HeaderInterceptor())
            .build();

    public static synchronized ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    /**
     * 依次上传 paths 中的图片，在主线程回调与之同序的图片地址；任何一张失败则回调 null。
     */
    public void upload(List<String> paths, UploadCallback<List<String>> callback) {
        // Copied so that later changes to the caller's list cannot affect an upload already under
        // way.
        final List<String> files = new ArrayList<>(paths);
        // Nothing runs until subscribe. An empty paths list sends no request and reports an empty
        // list, not null.
        Observable.fromCallable(() -> {
                    List<String> urls = new ArrayList<>();
                    for (String path : files) {
                        urls.add(uploadFile(new File(path)));
                    }
                    return urls;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onUploaded, e -> callback.onUploaded(null));
    }

    private String uploadFile(File file) throws Exception {
        // The type comes from the file extension; for example, photo.png gives image/png. An
        // unknown extension gives null and falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.baseUrl + "api/uploadImage")
                .post(body)
                .build();
        // try-with-resources closes the response and its body on every path, including thrown
        // errors.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            String url = json.optString("obj");
            // Both conditions must hold: code 200 and a non-empty obj. optString gives empty for a
            // missing obj, so that case fails too.
            if (json.optInt("code") != 200 || TextUtils.isEmpty(url)) {
                throw new IOException("upload failed: " + json);
            }
            return url;
        }
    }
}
