/*
 * Polls for a device id and stores it in the core config once one is available, reposting itself
 * at its interval until then.
 */
package app.task;

import app.report.upload.core.NpthCore;
import app.report.upload.core.util.LogRecord;

import android.os.Handler;
import android.text.TextUtils;

public class DeviceIdTask extends HandlerTask {

    public DeviceIdTask(Handler handler, long delayMillis, long intervalMillis) {
        super(handler, delayMillis, intervalMillis);
    }

    @Override
    public void run() {
        String did = NpthCore.getParams().getDeviceId();
        // Both an empty id and "0" count as not assigned yet, so either one leads to another check
        // after intervalMillis.
        if (!TextUtils.isEmpty(did) && !"0".equals(did)) {
            NpthCore.getConfig().setDeviceId(did);
            LogRecord.log("[DeviceIdTask] did is " + did);
        } else {
            // 未获取到 did，按间隔继续检查
            postWithDelay(getIntervalMillis());
            LogRecord.log("[DeviceIdTask] did is null, continue check.");
        }
    }

}
