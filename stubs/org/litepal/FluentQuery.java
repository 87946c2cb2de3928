// Stand-in for LitePal (org.litepal, not served here): the query built by LitePal.where(...) or
// LitePal.order(...), run by find(Class).
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    String[] conditionAndArgs;
    String orderBy;

    FluentQuery() {
    }

    public <T> List<T> find(Class<T> modelClass) {
        ModelTable table = ModelTable.of(modelClass);
        SQLiteDatabase db = table.open();
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table.getQuotedName(), null, selection(conditionAndArgs),
                selectionArgs(conditionAndArgs), null, null, orderBy)) {
            while (cursor.moveToNext()) {
                result.add(table.read(cursor, modelClass));
            }
        }
        return result;
    }

    static String selection(String[] conditionAndArgs) {
        return conditionAndArgs == null || conditionAndArgs.length == 0 ? null : conditionAndArgs[0];
    }

    static String[] selectionArgs(String[] conditionAndArgs) {
        if (conditionAndArgs == null || conditionAndArgs.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditionAndArgs, 1, conditionAndArgs.length);
    }
}
