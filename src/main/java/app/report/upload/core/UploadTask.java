/*
 * Runnable that collects pending reports for its Context through ReportCollector and passes them
 * to ReportRunner, logging any Throwable through ErrorLogger. Afterwards, whether or not that
 * failed, it runs every batch task that TaskBatch creates on FileUtils' handler. schedule posts it
 * with no delay. scheduleDelayed posts it after the given delay, unless the package name
 * configured in AppEnv differs from the context's.
 */
package app.report.upload.core;

import app.report.upload.core.batch.TaskBatch;
import app.report.upload.core.storage.ErrorLogger;
import app.report.upload.core.storage.ReportCollector;
import app.report.upload.core.task.FileUtils;
import app.report.upload.core.task.ReportRunner;

import android.content.Context;

public final class UploadTask implements Runnable {

    public Context context;

    public UploadTask(Context context) {
        this.context = context;
    }

    public static void schedule(Context context) {
        scheduleDelayed(context, 0);
    }

    /**
     * If reading either package name throws, the exception is swallowed and the task is still
     * posted.
     */
    public static void scheduleDelayed(Context context, int delay) {
        try {
            // Nothing is scheduled when the configured package differs from this context's
            if (!AppEnv.get().getPackageName().equals(context.getPackageName())) {
                return;
            }
        } catch (Exception e) {
        }
        FileUtils.getHandler().postDelayed(new UploadTask(context), delay);
    }

    @Override
    public void run() {
        try {
            new ReportRunner(context).execute(ReportCollector.collect(context));
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        } finally {
            // This sits in finally so the batch tasks run even when collecting or running reports
            // threw.
            TaskBatch.create(FileUtils.getHandler(), context).executeAll();
        }
    }
}
