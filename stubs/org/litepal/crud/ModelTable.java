// Stand-in for LitePal (org.litepal, not served here): the table of one model class, used by
// LitePal, FluentQuery and LitePalSupport. The table is named after the class; its columns are the
// model's non-static fields of a plain type (numbers, boolean, char, String), except those marked
// @Column(ignore = true); the key column is `id`, mirrored into a model field `id` when there is one.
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
    private Field idField;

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
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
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
                if (field.getName().equalsIgnoreCase("id") && type.equals("INTEGER")) {
                    idField = field;
                    continue;
                }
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
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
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
                String name = field.getName();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Short) {
                    values.put(name, (Short) value);
                } else if (value instanceof Byte) {
                    values.put(name, (Byte) value);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        if (idField == null) {
            return;
        }
        try {
            Class<?> type = idField.getType();
            if (type == long.class || type == Long.class) {
                idField.set(model, id);
            } else if (type == int.class || type == Integer.class) {
                idField.set(model, (int) id);
            } else if (type == short.class || type == Short.class) {
                idField.set(model, (short) id);
            } else if (type == byte.class || type == Byte.class) {
                idField.set(model, (byte) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The model stored in the cursor's current row.
     */
    public <T> T read(Cursor cursor, Class<T> modelClass) {
        T model = newInstance(modelClass);
        try {
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index == -1) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == char.class || type == Character.class) {
                    String text = cursor.getString(index);
                    if (!text.isEmpty()) {
                        field.set(model, text.charAt(0));
                    }
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (model instanceof LitePalSupport) {
            setId((LitePalSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        }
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
