// Stand-in for LitePal's LitePal (org.litepal.guolindev:core, not served by any registry): set-up
// and the class-wide queries the app makes. Rows live in Android's own SQLite (see DataHandler).
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataHandler;

import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        DataHandler.initialize(context);
    }

    /**
     * Every row of the model's table (or those with the given ids), in id order.
     */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return DataHandler.find(modelClass, null, null);
        }
        StringBuilder where = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return DataHandler.find(modelClass, where.append(")").toString(), null);
    }

    /**
     * Deletes the rows matching the conditions (a where clause, then its ? arguments), or every
     * row when there are none. Returns how many went.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.delete(modelClass, DataHandler.whereClause(conditions),
                DataHandler.whereArgs(conditions));
    }
}
