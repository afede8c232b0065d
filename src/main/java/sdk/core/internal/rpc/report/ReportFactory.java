/*
 * Static entry points that hand out the singleton report client and the device-id service client
 * for a context and app id, and return null when the context is null.
 */
package sdk.core.internal.rpc.report;

import android.content.Context;

import sdk.core.internal.rpc.device.DeviceIdServiceClient;
import sdk.core.internal.rpc.device.IDeviceIdService;

/**
 * 接口转化工厂<br>
 */
public class ReportFactory {

    /**
     * Always returns null.
     */
    public static String getVersion() {
        return null;
    }

    public static ReportApi getReportApi(Context context, String appId) {
        if (context == null) {
            return null;
        }
        return ReportClient.getInstance(context, appId);
    }

    public static IDeviceIdService getDataReportService(Context context, String appId){
        if (context == null) {
            return null;
        }
        return DeviceIdServiceClient.getInstance(context, appId);
    }
}
