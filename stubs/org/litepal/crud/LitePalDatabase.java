/* Stand-in for LitePal 2.x (org.litepal), not served by Maven Central: the SQLite storage behind LitePal and LitePalSupport. */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One SQLite file for the app. A model class gets its table on first use: an "id" primary key plus
 * one column per declared non-static field of a plain type (numbers, booleans, strings); fields of
 * other types are not stored.
 */
public final class LitePalDatabase {

    private static final String DATABASE_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private LitePalDatabase() {
    }

    public static synchronized void initialize(Context context) {
        LitePalDatabase.context = context.getApplicationContext();
    }

    public static <T> T findFirst(Class<T> modelClass, String selection, String[] args) {
        Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, selection, args,
                null, null, "id", "1");
        try {
            return cursor.moveToFirst() ? read(modelClass, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    static boolean save(LitePalSupport model) {
        SQLiteDatabase db = database(model.getClass());
        String table = model.getClass().getSimpleName();
        ContentValues values = values(model);
        if (model.baseObjId > 0
                && db.update(table, values, "id=?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        model.baseObjId = id;
        return true;
    }

    static int delete(LitePalSupport model) {
        if (model.baseObjId <= 0) {
            return 0;
        }
        int rows = database(model.getClass()).delete(model.getClass().getSimpleName(), "id=?",
                new String[]{String.valueOf(model.baseObjId)});
        model.baseObjId = 0;
        return rows;
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (database == null) {
            // The file name is fixed here, whereas LitePal takes the database name and version
            // from litepal.xml.
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        // Each class's table is created on first use in the process with CREATE TABLE IF NOT
        // EXISTS, so a table already on disk keeps its columns and a field added to the model
        // later gets no column. LitePal instead creates the tables of the classes listed in
        // litepal.xml and adds columns when that version is raised.
        if (createdTables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(modelClass.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    /** The stored fields of the class and its superclasses below LitePalSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Date fields, which LitePal stores, get no column here and are neither saved nor read back.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues values(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    if (value instanceof Float || value instanceof Double) {
                        values.put(name, ((Number) value).doubleValue());
                    } else {
                        values.put(name, ((Number) value).longValue());
                    }
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        T model = instantiate(modelClass);
        try {
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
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
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
        }
        return model;
    }

    /**
     * Models need no no-argument constructor: the one with the fewest parameters is called with
     * placeholders (zero, false, "" for strings, null otherwise), and the fields are then set.
     */
    private static <T> T instantiate(Class<T> modelClass) {
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
            if (!constructor.isSynthetic()
                    && (chosen == null || constructor.getParameterTypes().length < chosen.getParameterTypes().length)) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException("No constructor for " + modelClass.getName());
        }
        Class<?>[] types = chosen.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = placeholder(types[i]);
        }
        try {
            chosen.setAccessible(true);
            return modelClass.cast(chosen.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
        }
    }

    private static Object placeholder(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        return type == String.class ? "" : null;
    }
}
