/*
 * Runs a LogFileManager's cleanup on whichever thread executes it, and writes any exception's
 * stack trace to the FileLogger file instead of letting it escape.
 */
package app.filelog;

public class CleanupTask implements Runnable {
    public final LogFileManager logManager;

    public CleanupTask(LogFileManager logManager) {
        this.logManager = logManager;
    }

    @Override
    public void run() {
        try {
            LogFileManager.runCleanup(logManager);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
        }
    }
}
