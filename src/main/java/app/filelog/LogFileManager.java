/*
 * Manages a directory of per-day log files named yyyyMMdd.log. startCleanupAsync runs cleanOldLogs
 * on a new thread through CleanupTask. cleanOldLogs sorts the file names, sends the path of the
 * newest file other than today's to the LogCollector as a small JSON record, and deletes older
 * files. With names in this format, sorting them as strings orders them by date, so the last
 * sorted name is the most recent day.
 */
package app.filelog;

import android.annotation.SuppressLint;
import android.content.Context;

import app.sdk.core.deviceid.listener.LogCollector;
import app.sdk.core.deviceid.util.PathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFileManager {

    public File logDir = null;
    public LogCollector deviceIdService = null;

    public LogFileManager(String path, LogCollector deviceIdService) {
        logDir = new File(path);
        this.deviceIdService = deviceIdService;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTodayFileName() {
        Date date = Calendar.getInstance().getTime();
        return new SimpleDateFormat("yyyyMMdd").format(date) + ".log";
    }

    // Reports the newest finished log file and deletes the older ones; today's file is left alone.
    public final synchronized void cleanOldLogs() throws JSONException {
        if (logDir == null) {
            return;
        }

        if (!logDir.exists() || !logDir.isDirectory()) {
            return;
        }

        if (logDir.list().length == 0) {
            return;
        }

        List<String> list = new ArrayList<String>();
        for (String name : logDir.list()) {
            list.add(name);
        }

        Collections.sort(list);

        String targetFileName = list.get(list.size() - 1);

        // endIndex is the exclusive end of the range to delete. With three names ending in
        // today's, the middle one is reported and endIndex drops to 2. A successful report then
        // deletes the first two files, and a failed one deletes only the first.
        int endIndex = list.size();

        if (targetFileName.equals(getTodayFileName())) {
            // Only today's file exists, so there is nothing to report or delete.
            if (list.size() < 2) {
                return;
            } else {
                targetFileName = list.get(list.size() - 2);

                endIndex = endIndex - 1;
            }
        }

        String filePath = PathUtils.join(logDir.getAbsolutePath(), targetFileName);
        // If the JSON cannot be built, an empty string is sent to the collector.
        String data = buildErrorJson(filePath);

        // Keep the reported file if it could not be collected.
        if (!deviceIdService.logCollect(data)) {
            endIndex = endIndex - 1;
        }

        for (int i = 0; i < endIndex; i++) {
            new File(logDir, list.get(i)).delete();
        }
    }

    /**
     * Produces an object with "type" set to "id" and "error" set to the given path, and returns an
     * empty string instead of throwing if building it fails.
     */
    public static String buildErrorJson(final String filePath) {
        JSONObject json = new JSONObject();
        String ret = "";
        try {
            json.put("type", "id");
            json.put("error", filePath);
            ret = json.toString();
        } catch (Exception err) {
            ret = "";
        }

        return ret;
    }

    public static void runCleanup(LogFileManager logFileManager) throws JSONException {
        logFileManager.cleanOldLogs();
    }

    /**
     * Each call starts a new thread, and concurrent runs on one manager wait on cleanOldLogs'
     * instance lock.
     */
    public void startCleanupAsync(Context context) {
        new Thread(new CleanupTask(this)).start();
    }
}
