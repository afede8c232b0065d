/*
 * Sends device data to two remote RPC services that are built from one client configured with the
 * app id. logCollect encodes the text, calls the bug-track service and reads a boolean "success"
 * field from the JSON reply. reportData clears the static lastResult, starts a ReportTask thread
 * with this client and the request, then polls lastResult every 50 ms until it is set or the wait
 * ends. setLastResult writes that same field.
 */
package sdk.core.internal.rpc.report;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.ab;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.x;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.internal.rpc.util.StringUtils;

/**
 * 对外数据上报真实逻辑封装<br>
 */
public class ReportClient implements ReportApi {

    // Written by the report thread and polled by reportData.
    public static volatile DataReportResult lastResult;
    public static ReportClient instance;
    public x rpcClient = null;
    public BugTrackMessageService bugTrackService = null;
    public DataReportService dataReportService = null;

    public ReportClient(Context context, String appId) {
        // Both services below are created from this one configuration, so they share the app id.
        ab rpcConf = new ab();
        rpcConf.a(appId);
        rpcClient = new h(context);
        this.bugTrackService = rpcClient.a(BugTrackMessageService.class, rpcConf);
        this.dataReportService = rpcClient.a(DataReportService.class, rpcConf);
    }

    /**
     * Only the first call builds the client; later calls return it and ignore their context and
     * appId.
     */
    public synchronized static ReportClient getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new ReportClient(context, appId);
        }
        return instance;
    }

    public static DataReportService getDataReportService(ReportClient client) {
        return client.dataReportService;
    }

    public static DataReportResult setLastResult(DataReportResult result) {
        lastResult = result;
        return result;
    }

    public static DataReportResult getLastResult() {
        return lastResult;
    }

    @Override
    public boolean logCollect(String deviceInfo) throws JSONException {

        // Input that StringUtils.isEmpty rejects returns false without a remote call.
        if (StringUtils.isEmpty(deviceInfo)) {
            return false;
        }

        boolean ret = false;
        String resp = null;

        if (bugTrackService != null) {
            try {
                // Any throwable here leaves resp null, so the method returns false.
                resp = bugTrackService.logCollect(StringUtils.encode(deviceInfo));
            } catch (Throwable t) {
            }

            // 调服务失败，对返回结果不做校验返回false
            if (!StringUtils.isEmpty(resp)) {
                JSONObject respJson = new JSONObject(resp);
                // If the reply has no "success" key, get throws a JSONException, which reaches the
                // caller.
                ret = (Boolean) respJson.get("success");
            }
        }
        return ret;
    }

    /**
     * Synchronized so that one request at a time uses the shared result.
     */
    @Override
    public synchronized DataReportResult reportData(final DataReportRequest request) throws InterruptedException {
        if (request == null) {
            return null;
        }

        if (dataReportService != null) {
            // Cleared before the thread starts, so a result left by an earlier call is not taken
            // as this one's.
            lastResult = null;
            new Thread(new ReportTask(this, request)).start();

            // 轮询等待上报线程写回结果，超时后返回
            int timeout = 300000;
            // The loop starts at 300000 and loses 50 per sleep. It breaks when the count reaches
            // -50, after 6001 sleeps, which is about 300 seconds. An interrupt during sleep
            // propagates as InterruptedException.
            while (lastResult == null) {
                if (timeout < 0) {
                    break;
                }
                Thread.sleep(50);
                timeout -= 50;
            }
        }

        // Returns null on timeout, or when dataReportService was never created.
        return lastResult;
    }
}
