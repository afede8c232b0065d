/*
 * Opens the npth_log.db SQLite database at schema version 1, passing the context wrapped in vf_2.
 * On first creation it has LogStore build its table, and a version upgrade does nothing.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.report.upload.core.db.store.LogStore;

import com.bytedance.sdk.openadsdk.api.plugin.vf_2;

public class NpthLogDbHelper extends SQLiteOpenHelper {
    public NpthLogDbHelper(Context context) {
        super(new vf_2(context), "npth_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        new LogStore().createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
