/*
 * Handles the result of an asynchronous OSS object listing. A successful listing is ignored, while
 * a failure prints the stack trace of whichever client-side or service-side exception the SDK
 * supplied.
 */
package app.ringtone.media.io.recorder.cloud;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

public class ListObjectsCallback implements OSSCompletedCallback<ListObjectsRequest, ListObjectsResult> {
    @Override
    public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
    }

    @Override
    public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
        // Request exception
        if (clientException != null) {
            // Client exception
            clientException.printStackTrace();
        }
        // This check is independent of the one above, since either argument may be null and both
        // get printed when both are present.
        if (serviceException != null) {
            // Service exception
            serviceException.printStackTrace();
        }
    }
}
