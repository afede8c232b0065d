/*
 * Collects ANR details for the current process. One method snapshots the main looper thread's
 * stack into a small JSON object. The other asks ActivityManagerHelper for the process error state
 * at a given index and formats it with ErrorStateFormatter, but only when that entry's pid matches
 * this process.
 */
package app.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import app.report.upload.core.util.ActivityManagerHelper;
import app.report.upload.core.util.StackTraceFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责采集ANR信息
 */
public class AnrInfoCollector {

    /**
     * 构建包含主线程堆栈信息的 JSON 对象
     *
     * @return 包含主线程堆栈信息的 JSONObject
     * @throws JSONException 如果 JSON 对象操作失败
     */
    public static JSONObject buildMainStackJson(boolean needDumpAllThreads) throws JSONException {

        // 获取主线程堆栈
        StackTraceElement[] mainStacks = Looper.getMainLooper().getThread().getStackTrace();

        JSONObject stackJson = new JSONObject();
        stackJson.put("thread_number", 1);
        stackJson.put("mainStackFromTrace", StackTraceFormatter.format(mainStacks));
        return stackJson;
    }

    /**
     * 获取进程ANR报告信息
     *
     * @param context 应用上下文
     * @return 包含ANR信息的字符串，如果未找到当前进程的错误信息则返回null
     */
    public static String getProcessAnrReport(final Context context, final int errorIndex) {
        final int myPid = android.os.Process.myPid();

        ActivityManager.ProcessErrorStateInfo processAnrErrorState =
                ActivityManagerHelper.findProcessErrorState(context, errorIndex);
        // Null is returned both when no error state is found and when the entry belongs to another
        // process, so callers cannot tell these cases apart.
        if (processAnrErrorState != null && myPid == processAnrErrorState.pid) {
            return ErrorStateFormatter.format(processAnrErrorState);
        }

        return null;
    }
}
