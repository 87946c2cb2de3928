// Stand-in for LitePal (org.litepal, not served here): the table of one model class, used by
// LitePal, FluentQuery and LitePalSupport. The table is named after the class; its columns are the
// model's non-static fields of the types the stored models have (int, String), except those marked
// @Column(ignore = true); the key column is `id`, kept in LitePalSupport.baseObjId.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModelTable {

    private static final Map<Class<?>, ModelTable> TABLES = new ConcurrentHashMap<>();

    private final String quotedName;
    private final String createSql;
    private final List<Field> columns = new ArrayList<>();

    private ModelTable(Class<?> modelClass) {
        quotedName = "\"" + modelClass.getSimpleName() + "\"";
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
             c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                String type = sqlType(field.getType());
                if (type == null) {
                    continue;
                }
                field.setAccessible(true);
                columns.add(field);
                sql.append(", \"").append(field.getName()).append("\" ").append(type);
            }
        }
        createSql = sql.append(")").toString();
    }

    public static ModelTable of(Class<?> modelClass) {
        return TABLES.computeIfAbsent(modelClass, ModelTable::new);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class) {
            return "INTEGER";
        }
        return type == String.class ? "TEXT" : null;
    }

    public String getQuotedName() {
        return quotedName;
    }

    /**
     * The database, with this model's table created if it does not exist yet.
     */
    public SQLiteDatabase open() {
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(createSql);
        return db;
    }

    ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns) {
                if (field.getType() == int.class) {
                    values.put(field.getName(), field.getInt(model));
                } else {
                    values.put(field.getName(), (String) field.get(model));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * The model stored in the cursor's current row.
     */
    public <T> T read(Cursor cursor, Class<T> modelClass) {
        T model = newInstance(modelClass);
        try {
            for (Field field : columns) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                if (field.getType() == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        return model;
    }

    /**
     * Through the no-argument constructor, or, for a model without one (PicModel has only its Parcel
     * constructor), allocated without running a constructor, as Gson does.
     */
    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
                return modelClass.cast(allocateInstance.invoke(theUnsafe.get(null), modelClass));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create " + modelClass.getName(), ex);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
        }
    }
}
