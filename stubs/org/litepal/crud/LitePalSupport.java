// Stand-in for LitePal's LitePalSupport (org.litepal.guolindev:core, not served by any registry):
// the base of a stored model. A model's own fields map to the columns of its table; a field named
// id holds the row id.
package org.litepal.crud;

import java.util.List;

public class LitePalSupport {

    /** The row this object was saved as or read from; 0 when it has none. */
    long baseObjId;

    /**
     * Inserts the object as a new row, or rewrites its row when it has one.
     */
    public boolean save() {
        try {
            DataHandler.save(this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Rewrites every row matching the conditions (a where clause, then its ? arguments) with this
     * object's values; saves it as a new row when none matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null) {
            return save();
        }
        List<? extends LitePalSupport> rows = DataHandler.find(getClass(),
                DataHandler.whereClause(conditions), DataHandler.whereArgs(conditions));
        if (rows.isEmpty()) {
            return save();
        }
        try {
            for (LitePalSupport row : rows) {
                baseObjId = row.baseObjId;
                DataHandler.save(this);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Deletes this object's row. Returns how many rows went (0 if it was never saved).
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = DataHandler.delete(getClass(), "id = " + baseObjId, null);
        baseObjId = 0;
        return rows;
    }
}
