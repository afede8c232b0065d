/*
 * Uploads a local file to OSS under a generated object name and gives the caller a download link
 * that expires. The shared instance reads the key pair from string resources and builds a client
 * with retry, timeout and CRC64 settings, which it reuses for every upload. The upload runs
 * asynchronously. On success the caller gets a presigned URL, and on failure a bare notification.
 */
package app.ringtone.media.io.recorder.cloud;

import android.util.Log;

import app.core.ui.common.util.FileUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.jaldedex.ringtone.maker.App;
import com.jaldedex.ringtone.maker.R;

public class OssUploader {

    /**
     * These are static and are overwritten by loadCredentials whenever an instance is constructed.
     */
    public static String accessKeyId="";
    public static String accessKeySecret="";
    public final OSS ossClient;

    public static final String TAG = "vBYKuv\u0104vBYKuv\u0beb\u0104";
    public static String getTag() {
        return TAG;
    }

    /**
     * The JVM creates INSTANCE only when this nested class is first used, which is the first
     * getInstance call, and class initialisation makes that happen once across threads.
     */
    public static class SingletonHolder {
        public static final OssUploader INSTANCE = new OssUploader();

        public static OssUploader getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static OssUploader getInstance() {
        return SingletonHolder.getInstance();
    }

    public OssUploader() {
        // This must run before the provider is built, because the provider receives the key
        // strings as they are at this point.
        loadCredentials();

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        final ClientConfiguration conf = new ClientConfiguration();
        // A failed request is retried up to three times, and connecting and socket reads each time
        // out after 15 seconds (15 * 1000 ms).
        conf.setMaxErrorRetry(3);
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setHttpDnsEnable(false);
        conf.setCheckCRC64(true);

        String endpoint = App.getInstance().getString(R.string.oss_endpoint);
        ossClient = new OSSClient(App.getInstance(), endpoint, credentialProvider, conf);
        OSS ossClient2 = new OSSClient(App.getInstance(), "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);

    }

    public void upload(String filePath, UploadCallback callback) {
        // The same generated name is used later to sign the download link.
        String objectName = FileUtils.generateName();
        PutObjectRequest put = new PutObjectRequest("example-bucket", objectName, filePath);
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "onSuccess: UploadSuccess");
                String callbackReturnBody = result.getServerCallbackReturnBody();
                Log.d(TAG, "onSuccess: " + callbackReturnBody);
                // The callback may be null, in which case only logging happens.
                if (callback != null) {
                    // The URL passed on is null if signing threw a ClientException.
                    callback.onUploadSuccess(getPresignedUrl(objectName));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Log.d(TAG, "onFailure: UploadFailure");
                if (callback != null) {
                    callback.onUploadFailure();
                }
            }
        });
    }

    public String getPresignedUrl(String objectName) {
        String url = null;
        try {
            // Link stays valid for one day
            url = ossClient.presignConstrainedObjectURL("example-bucket", objectName, 60 * 60 * 24);
        } catch (ClientException exception) {
            exception.printStackTrace();
        }
        return url;
    }

    // Credentials are stored padded with filler text, which is stripped here
    public final void loadCredentials() {
        accessKeyId = App.getInstance().getString(R.string.text_8);
        // String.replace removes every occurrence of the marker, not just the first.
        accessKeyId = accessKeyId.replace("29f", "");
        accessKeyId = accessKeyId.replace("uy7", "");

        accessKeySecret = App.getInstance().getString(R.string.text_9);
        accessKeySecret = accessKeySecret.replace("iu9", "");
        accessKeySecret = accessKeySecret.replace("Xds", "");
    }

}
