/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. Stores plain Java objects in one SQLite database through
 * android.database.sqlite: an entity class is a table (name from @Table, else the simple class name),
 * each non-static field a column of the same name (SQL matches names case-insensitively), the
 * @PrimaryKey field the key. Fields of other than simple types (e.g. a nested bean) are kept as JSON
 * text. Tables are created, and missing columns added, on first use of a class. save is INSERT OR
 * REPLACE by primary key.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LiteOrm {

	private final DataBaseConfig config;
	private final SQLiteDatabase db;
	private final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();
	private final Gson gson = new Gson();

	private LiteOrm(Context context, String dbName) {
		config = new DataBaseConfig(dbName);
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/**
	 * Unlike litesuits, whose cascade instance also saves, queries and deletes the entities
	 * related through mapping annotations, this stub has no relation handling, so any LiteOrm it
	 * returns treats each object as one row on its own.
	 */
	public static LiteOrm newCascadeInstance(Context context, String dbName) {
		return new LiteOrm(context, dbName);
	}

	public DataBaseConfig getDataBaseConfig() {
		return config;
	}

	/**
	 * Inserts the object, replacing the row with the same primary key. An AUTO_INCREMENT key of 0
	 * is assigned by the database and written back into the object.
	 * 
	 * @return the row id, -1 on failure
	 */
	public long save(Object entity) {
		Entity e = entity(entity.getClass());
		ContentValues cv = values(e, entity);
		boolean assign = e.autoKey && ((Number) get(e.key, entity)).longValue() == 0;
		if (assign) {
			cv.remove(e.key.getName());
		}
		long id = db.insertWithOnConflict(e.table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		if (assign && id != -1) {
			set(e.key, entity, e.key.getType() == int.class || e.key.getType() == Integer.class
					? (Object) Integer.valueOf((int) id) : (Object) Long.valueOf(id));
		}
		return id;
	}

	public int save(Collection<?> collection) {
		int n = 0;
		for (Object o : collection) {
			if (save(o) != -1) {
				n++;
			}
		}
		return n;
	}

	public <T> ArrayList<T> query(Class<T> claxx) {
		return query(new QueryBuilder<T>(claxx));
	}

	public <T> ArrayList<T> query(QueryBuilder<T> qb) {
		Entity e = entity(qb.getQueryClass());
		return read(e, qb.getQueryClass(), qb.createSql(e.table), qb.getWhereArgs());
	}

	public <T> T queryById(long id, Class<T> claxx) {
		return queryById(String.valueOf(id), claxx);
	}

	/**
	 * @return the object whose primary key equals id, or null
	 */
	public <T> T queryById(String id, Class<T> claxx) {
		Entity e = entity(claxx);
		ArrayList<T> list = read(e, claxx, "SELECT * FROM " + e.table + " WHERE "
				+ e.key.getName() + "=?", new Object[] { id });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Deletes the row with the object's primary key.
	 */
	public int delete(Object entity) {
		Entity e = entity(entity.getClass());
		return db.delete(e.table, e.key.getName() + "=?",
				new String[] { String.valueOf(get(e.key, entity)) });
	}

	public int delete(Collection<?> collection) {
		int n = 0;
		for (Object o : collection) {
			n += delete(o);
		}
		return n;
	}

	public int delete(WhereBuilder where) {
		return delete(where.getTableClass(), where);
	}

	public int delete(Class<?> claxx, WhereBuilder where) {
		Entity e = entity(claxx);
		String clause = where.createWhere();
		return execute("DELETE FROM " + e.table
				+ (clause.trim().length() > 0 ? " WHERE " + clause : ""), where.getWhereArgs());
	}

	public int deleteAll(Class<?> claxx) {
		return db.delete(entity(claxx).table, null, null);
	}

	/**
	 * Updates the row with the object's primary key; no row is added when there is none.
	 */
	public int update(Object entity, ConflictAlgorithm conflictAlgorithm) {
		// The conflictAlgorithm argument is ignored in this stub and CONFLICT_REPLACE is always
		// used, unlike litesuits, which applies the algorithm it is given.
		return update(entity, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int update(Collection<?> collection) {
		int n = 0;
		for (Object o : collection) {
			n += update(o, SQLiteDatabase.CONFLICT_NONE);
		}
		return n;
	}

	private int update(Object entity, int algorithm) {
		Entity e = entity(entity.getClass());
		return db.updateWithOnConflict(e.table, values(e, entity), e.key.getName() + "=?",
				new String[] { String.valueOf(get(e.key, entity)) }, algorithm);
	}

	/** one table per entity class */
	private static class Entity {
		String table;
		List<Field> fields = new ArrayList<Field>();
		Field key;
		boolean autoKey;
	}

	private synchronized Entity entity(Class<?> claxx) {
		Entity e = entities.get(claxx);
		if (e != null) {
			return e;
		}
		e = new Entity();
		Table t = claxx.getAnnotation(Table.class);
		e.table = t != null ? t.value() : claxx.getSimpleName();
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				e.fields.add(f);
				PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
				if (pk != null) {
					e.key = f;
					e.autoKey = pk.value() == AssignType.AUTO_INCREMENT;
				}
			}
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(e.table).append(" (");
		for (int i = 0; i < e.fields.size(); i++) {
			Field f = e.fields.get(i);
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(" ").append(columnType(f));
			if (f == e.key) {
				sql.append(e.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(")").toString());
		// another class may have made the table with fewer columns
		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + e.table + ")", null);
		while (c.moveToNext()) {
			existing.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
		}
		c.close();
		for (Field f : e.fields) {
			if (!existing.contains(f.getName().toLowerCase(Locale.US))) {
				db.execSQL("ALTER TABLE " + e.table + " ADD COLUMN " + f.getName() + " " + columnType(f));
			}
		}
		entities.put(claxx, e);
		return e;
	}

	private static String columnType(Field f) {
		Class<?> type = f.getType();
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private ContentValues values(Entity e, Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : e.fields) {
			Object v = get(f, entity);
			String name = f.getName();
			if (v == null) {
				cv.putNull(name);
			} else if (v instanceof Integer) {
				cv.put(name, (Integer) v);
			} else if (v instanceof Long) {
				cv.put(name, (Long) v);
			} else if (v instanceof Boolean) {
				cv.put(name, (Boolean) v ? 1 : 0);
			} else if (v instanceof Double) {
				cv.put(name, (Double) v);
			} else if (v instanceof Float) {
				cv.put(name, (Float) v);
			} else if (v instanceof String) {
				cv.put(name, (String) v);
			} else {
				cv.put(name, gson.toJson(v));
			}
		}
		return cv;
	}

	private <T> ArrayList<T> read(Entity e, Class<T> claxx, String sql, final Object[] args) {
		Cursor c = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
					String editTable, SQLiteQuery query) {
				for (int i = 0; i < args.length; i++) {
					DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
		ArrayList<T> list = new ArrayList<T>();
		try {
			Map<String, Field> byName = new HashMap<String, Field>();
			for (Field f : e.fields) {
				byName.put(f.getName().toLowerCase(Locale.US), f);
			}
			Constructor<T> constructor = claxx.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T t = constructor.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = byName.get(c.getColumnName(i).toLowerCase(Locale.US));
					if (f != null && !c.isNull(i)) {
						set(f, t, column(c, i, f));
					}
				}
				list.add(t);
			}
		} catch (ReflectiveOperationException ex) {
			throw new RuntimeException(ex);
		} finally {
			c.close();
		}
		return list;
	}

	private Object column(Cursor c, int i, Field f) {
		Class<?> type = f.getType();
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == String.class) {
			return c.getString(i);
		}
		return gson.fromJson(c.getString(i), f.getGenericType());
	}

	private int execute(String sql, Object[] args) {
		SQLiteStatement st = db.compileStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				DatabaseUtils.bindObjectToProgram(st, i + 1, args[i]);
			}
			return st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void set(Field f, Object o, Object v) {
		try {
			f.set(o, v);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
}
