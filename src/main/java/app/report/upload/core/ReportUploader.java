/*
 * Process-wide uploader that sends a non-empty JSONObject to the upload URL from AppEnv, signing
 * with the held Context through ReportSigner and sending through UploadSender. uploadSync hands
 * back the sender's String result. uploadAsync treats that result as a stored path, makes a second
 * upload of the tagged data, and deletes the path only on success. Both swallow every Throwable,
 * so failure shows only as a null return or a kept copy.
 */
package app.report.upload.core;

import android.annotation.SuppressLint;
import android.content.Context;

import app.report.upload.core.storage.ReportSigner;
import app.report.upload.core.storage.UploadSender;

import com.bytedance.vf.s.uv.s;

import org.json.JSONObject;

public class ReportUploader {

    @SuppressLint("StaticFieldLeak")
    public static volatile ReportUploader instance;

    public volatile Context context;

    /**
     * Builds the instance from AppEnv's Context the first time it is null, then returns whatever
     * instance the field holds.
     */
    public static ReportUploader getInstance() {
        if (instance == null) {
            instance = new ReportUploader(AppEnv.getContext());
        }
        return instance;
    }

    public ReportUploader(Context context) {
        this.context = context;
    }

    /**
     * Returns null when data is null, has no keys, or any step throws; otherwise returns the
     * sender's String.
     */
    public String uploadSync(JSONObject data) {
        if (data != null && data.length() > 0) {
            try {
                String url = s.kuAg3đkuAg3ưđ(AppEnv.get().getUploadUrl());
                return UploadSender.send(
                        ReportSigner.sign(context),
                        ReportSigner.getSignKey(),
                        url,
                        data,
                        s.nfxzwĒnfxzwཕĒ());
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public void uploadAsync(JSONObject data) {
        if (data != null && data.length() > 0) {
            try {
                String url = s.kuAg3đkuAg3ưđ(AppEnv.get().getUploadUrl());
                // The returned String is used as the stored path that is deleted after a
                // successful second upload.
                String path = UploadSender.send(ReportSigner.sign(context), ReportSigner.getMode(), url, data, s.vBYKuvĄvBYKuv௫Ą());
                // The tag is added after the first send, so only the second upload carries
                // upload_scene=direct.
                data.put("upload_scene", "direct");
                UploadResult result = s.WPBM8yĊWPBM8yྥĊ(url, data.toString());
                // The stored copy is only removed once the upload went through
                if (result.isSuccess()) {
                    UploadSender.delete(path);
                }
            } catch (Throwable e) {
            }
        }
    }
}
