/*
 * Thin wrapper around one named private SharedPreferences file. Each getter looks the file up by
 * prefsName on the stored context. Each putter opens a fresh editor and commits with apply, which
 * writes to disk asynchronously.
 */
package app.core.ui.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore {

    public final Context context;
    public final String prefsName;

    public SharedPrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    /**
     * Looked up on each call rather than stored; Android returns the same instance for a name
     * within a process.
     */
    public final SharedPreferences getPrefs() {
        return this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    /**
     * Each call returns a new editor, so writes from separate calls are committed separately.
     */
    public final SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }
}
