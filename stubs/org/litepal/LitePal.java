// Stand-in for LitePal (org.litepal, not served here): the static entry point. Models extending
// LitePalSupport are stored in SQLite (android.database.sqlite), one table per model class, created
// when first used. Condition values are always bound as parameters.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.ModelTable;

import java.util.List;

public class LitePal {

    private static SQLiteOpenHelper helper;

    /**
     * Opens the app's database; call once from the Application.
     */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        // The database name and version are fixed here, no litepal.xml is read, and upgrades do
        // nothing. LitePal takes the name, version and mapped classes from assets/litepal.xml and
        // updates tables when the version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when a model class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * A query whose condition is the first argument ("name=?") and whose values are the others.
     */
    public static FluentQuery where(String... conditionAndArgs) {
        FluentQuery query = new FluentQuery();
        query.conditionAndArgs = conditionAndArgs;
        return query;
    }

    /**
     * A query ordered by the given column spec ("id desc").
     */
    public static FluentQuery order(String column) {
        FluentQuery query = new FluentQuery();
        query.orderBy = column;
        return query;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    /**
     * Deletes the rows matching the condition (first argument, values after it); no condition deletes all.
     * Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditionAndArgs) {
        ModelTable table = ModelTable.of(modelClass);
        SQLiteDatabase db = table.open();
        return db.delete(table.getQuotedName(), FluentQuery.selection(conditionAndArgs),
                FluentQuery.selectionArgs(conditionAndArgs));
    }
}
