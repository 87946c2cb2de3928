// Stand-in for LitePal (org.litepal, not served here): LitePalSupport, the base of stored models.
// save() inserts the model as a row of its class's table, or updates its row when it was saved before
// (until clearSavedState()).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class LitePalSupport {

    /**
     * Row id once saved or read from the database (0: not saved). Not part of Gson or the table.
     */
    transient long baseObjId;

    public boolean save() {
        ModelTable table = ModelTable.of(getClass());
        SQLiteDatabase db = table.open();
        ContentValues values = table.values(this);
        if (baseObjId > 0) {
            db.update(table.getQuotedName(), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            return true;
        }
        long id = db.insert(table.getQuotedName(), null, values);
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    /**
     * Forgets the row this model was saved to, so the next save() inserts a new one.
     */
    public void clearSavedState() {
        baseObjId = 0;
    }
}
