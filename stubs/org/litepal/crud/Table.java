// Part of the stand-in for the LitePal ORM (served by no reachable registry): how a model class
// maps onto its table. Table name = changeCase(simple class name); one column per non-static,
// non-transient field of a simple type (int, long, short, float, double, boolean and their boxes,
// String, Date) from the class up to DataSupport, named changeCase(field name), plus
// "id integer primary key autoincrement" behind getBaseObjId. Other fields are not stored.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.exceptions.DataSupportException;
import org.litepal.util.BaseUtility;

public final class Table {

	private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	final String name;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<String> columns = new ArrayList<String>();

	private Table(Class<?> modelClass) {
		name = BaseUtility.changeCase(modelClass.getSimpleName());
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				String column = BaseUtility.changeCase(f.getName());
				// "id" is the base id column; a subclass field hides a superclass one of the same name.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null
						|| column.equals("id") || columns.contains(column)) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
				columns.add(column);
			}
		}
	}

	static synchronized Table of(Class<?> modelClass) {
		Table t = tables.get(modelClass);
		if (t == null) {
			t = new Table(modelClass);
			tables.put(modelClass, t);
		}
		return t;
	}

	/** Creates the model's table when missing and adds columns for fields it lacks. */
	public static void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
		Table t = of(modelClass);
		StringBuilder sql = new StringBuilder("create table if not exists ").append(t.name)
				.append(" (id integer primary key autoincrement");
		for (int i = 0; i < t.fields.size(); i++) {
			sql.append(", ").append(t.columns.get(i)).append(' ').append(sqlType(t.fields.get(i).getType()));
		}
		db.execSQL(sql.append(')').toString());
		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("pragma table_info(" + t.name + ")", null);
		try {
			while (c.moveToNext()) {
				existing.add(BaseUtility.changeCase(c.getString(c.getColumnIndexOrThrow("name"))));
			}
		} finally {
			c.close();
		}
		for (int i = 0; i < t.fields.size(); i++) {
			if (!existing.contains(t.columns.get(i))) {
				db.execSQL("alter table " + t.name + " add column " + t.columns.get(i) + " "
						+ sqlType(t.fields.get(i).getType()));
			}
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "text";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "real";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) {
			return "integer";
		}
		return null;
	}

	/** The object's stored fields; booleans become 0/1, dates their milliseconds. */
	ContentValues values(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < fields.size(); i++) {
				String column = columns.get(i);
				Object v = fields.get(i).get(model);
				if (v == null) {
					values.putNull(column);
				} else if (v instanceof String) {
					values.put(column, (String) v);
				} else if (v instanceof Boolean) {
					values.put(column, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Date) {
					values.put(column, ((Date) v).getTime());
				} else if (v instanceof Float) {
					// Kept as the decimal the float prints as, so 0.1f is stored as 0.1 and sums stay clean.
					values.put(column, Double.valueOf(v.toString()));
				} else if (v instanceof Double) {
					values.put(column, (Double) v);
				} else {
					values.put(column, ((Number) v).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new DataSupportException(e.getMessage(), e);
		}
		return values;
	}

	/** Builds a model from the cursor's current row through its no-arg constructor. */
	<T> T read(Cursor c, Class<T> modelClass) {
		try {
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			T model = constructor.newInstance();
			for (int i = 0; i < fields.size(); i++) {
				int index = c.getColumnIndex(columns.get(i));
				if (index < 0) {
					continue;
				}
				Field f = fields.get(i);
				if (c.isNull(index)) {
					f.set(model, f.getType().isPrimitive() ? zero(f.getType()) : null);
				} else {
					f.set(model, value(c, index, f.getType()));
				}
			}
			int id = c.getColumnIndex("id");
			if (id >= 0 && model instanceof DataSupport) {
				((DataSupport) model).baseObjId = c.getLong(id);
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new DataSupportException("cannot build " + modelClass.getName() + ": " + e, e);
		}
	}

	/** The column's value as the given type; NULL gives 0 for numbers, false, or null otherwise. */
	static Object value(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return zero(t);
		}
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		throw new DataSupportException("unsupported column type " + t.getName());
	}

	private static Object zero(Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return 0;
		}
		if (t == long.class || t == Long.class) {
			return 0L;
		}
		if (t == short.class || t == Short.class) {
			return (short) 0;
		}
		if (t == float.class || t == Float.class) {
			return 0f;
		}
		if (t == double.class || t == Double.class) {
			return 0d;
		}
		if (t == boolean.class || t == Boolean.class) {
			return false;
		}
		return null;
	}

	/**
	 * Runs a query with its arguments bound one by one, so a null argument binds SQL NULL instead
	 * of failing as it does with the String[] query methods.
	 */
	static Cursor query(SQLiteDatabase db, String sql, final String[] args) {
		return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; i < args.length; i++) {
					if (args[i] == null) {
						query.bindNull(i + 1);
					} else {
						query.bindString(i + 1, args[i]);
					}
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}
}
