/*
 * Builds the list of handler tasks, holding one DeviceIdTask that starts at once and rechecks
 * every 15000 ms, and starts each of them on executeAll.
 */
package app.task;

import android.content.Context;
import android.os.Handler;

import app.report.upload.core.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public final class TaskScheduler {
    public List<HandlerTask> tasks;

    public TaskScheduler(Handler handler, Context context) {
        tasks = new ArrayList<>(3);
        tasks.add(new DeviceIdTask(handler, 0, 15000));
    }

    public static TaskScheduler create(Handler handler, Context context) {
        return new TaskScheduler(handler, context);
    }

    public void executeAll() {
        LogRecord.log("[ScheduleTaskManager] execute, task size=" + tasks.size());
        for (HandlerTask task : tasks) {
            // If posting one task throws, it is skipped so the remaining tasks still start.
            try {
                task.start();
            } catch (Throwable e) {
                // 忽略单个任务的启动失败
            }
        }
    }
}
