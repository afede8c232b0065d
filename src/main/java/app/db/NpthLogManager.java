/*
 * Process-wide holder of the log database and its LogStore. After init opens a writable database
 * and creates the store, save and isRecorded pass work to the store while holding the instance
 * lock.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.report.upload.core.db.model.LogEntry;
import app.report.upload.core.db.store.LogStore;
import app.report.upload.core.util.LogRecord;

public class NpthLogManager {
    public volatile static NpthLogManager instance;
    public LogStore scheduler;
    public SQLiteDatabase database;

    /**
     * This is double-checked locking; the volatile field makes a fully built instance visible to
     * other threads once it is assigned.
     */
    public static NpthLogManager getInstance() {
        if (instance == null) {
            synchronized (NpthLogManager.class) {
                if (instance == null) {
                    instance = new NpthLogManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        try {
            // If opening the database throws, the error is only logged and scheduler is still
            // created, so later calls hand the store a null database.
            database = new NpthLogDbHelper(context).getWritableDatabase();
        } catch (Throwable e) {
            LogRecord.logError(e);
        }
        scheduler = new LogStore();
    }

    public synchronized void save(LogEntry stat) {
        if (this.scheduler != null) {
            this.scheduler.insert(database, stat);
        }
    }

    /**
     * Before init runs, scheduler is null, so this returns false.
     */
    public synchronized boolean isRecorded(String crashChecksum) {
        if (this.scheduler != null) {
            return this.scheduler.contains(database, crashChecksum);
        }
        return false;
    }
}
