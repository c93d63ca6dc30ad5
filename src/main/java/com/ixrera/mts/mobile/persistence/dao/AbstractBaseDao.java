/*
 * Maps model objects to SQLite rows by reflection. The model class comes from the subclass's
 * generic superclass. Its simple name is the table name, and its column fields are matched to
 * cursor columns by lower-cased name. getList reads through execSql, which binds each argument by
 * its own type, and builds one model per row. saveOrUpdate and the delete methods write through
 * the helper's writable database, and every call uses the helper held at that moment.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;
import com.ixrera.util.SharePreferenceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * DAO 基类：表名是模型类的简单名称，列名是字段名（SQL 中不分大小写）。
 * 
 * @param <T> 模型类，由子类的泛型父类声明给出
 */
public abstract class AbstractBaseDao<T extends AbstractBaseModel> {

	public SqliteHelper sqliteHelper;

	private final Class<T> modelClass;

	/**
	 * 使用当前登录企业和用户的数据库
	 */
	public AbstractBaseDao() {
		// The corp and user ids are read once here, and the DAO keeps this helper even if the
		// stored ids change later.
		this(currentHelper());
	}

	@SuppressWarnings("unchecked")
	public AbstractBaseDao(SqliteHelper sqliteHelper) {
		this.sqliteHelper = sqliteHelper;
		// Works only when the runtime class directly extends AbstractBaseDao with a concrete type,
		// as in class XDao extends AbstractBaseDao<Contact>; a raw or indirect subclass fails here
		// with ClassCastException.
		this.modelClass = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
	}

	private static SqliteHelper currentHelper() {
		SharePreferenceUtil sp = MtsmApplication.getInstance().getSpUtil();
		return SqliteHelper.getInstance(sp.getCorpId(), sp.getUserId());
	}

	private String tableName() {
		return modelClass.getSimpleName();
	}

	public Cursor execSql(String sql) {
		return execSql(sql, new Object[0]);
	}

	/**
	 * select 语句返回结果游标；其它语句（insert/update/delete/replace）立即执行，返回已关闭的空游标。
	 * 参数按类型绑定，null 绑定为 NULL。
	 */
	public Cursor execSql(String sql, final Object[] args) {
		final Object[] bindArgs = args == null ? new Object[0] : args;
		// Only the leading keyword decides the path. "  Select * from Msg" runs as a query, while
		// any statement that does not start with select, a WITH query included, runs through
		// execSQL.
		if (!sql.trim().toLowerCase(Locale.US).startsWith("select")) {
			sqliteHelper.getWriterHandler().execSQL(sql, bindArgs);
			// The caller gets a non-null cursor with no columns and no rows, already closed.
			MatrixCursor empty = new MatrixCursor(new String[0]);
			empty.close();
			return empty;
		}
		// The factory binds the arguments itself, so selectionArgs, which would bind every value
		// as text, is passed as null. bindObjectToProgram binds null as NULL, numbers and booleans
		// as integer or real, byte arrays as blobs and anything else as text, at 1-based indexes.
		return sqliteHelper.getReaderHandler().rawQueryWithFactory(
				new SQLiteDatabase.CursorFactory() {
					@Override
					public Cursor newCursor(SQLiteDatabase db,
							SQLiteCursorDriver driver, String editTable,
							SQLiteQuery query) {
						for (int i = 0; i < bindArgs.length; i++) {
							DatabaseUtils.bindObjectToProgram(query, i + 1,
									bindArgs[i]);
						}
						return new SQLiteCursor(driver, editTable, query);
					}
				}, sql, null, null);
	}

	public List<T> getList() {
		return getList("", new String[0]);
	}

	/**
	 * @param clause 含 where 的条件子句，例如 "where PID=3"
	 */
	public List<T> getList(String clause, String[] args) {
		// The clause is pasted after the table name: getList("where PID=?", new String[]{"3"}) on
		// a Contact DAO runs select * from Contact where PID=? with "3" bound.
		Cursor c = execSql("select * from " + tableName() + " " + clause, args);
		List<T> datas = new ArrayList<T>();
		try {
			Map<String, Field> fields = new HashMap<String, Field>();
			for (Field f : AbstractBaseModel.columnFields(modelClass)) {
				// Both sides are lower-cased, so a column reported as ORDERTYPE finds field
				// orderType and PID finds pid.
				fields.put(f.getName().toLowerCase(Locale.US), f);
			}
			while (c.moveToNext()) {
				// Needs an accessible no-argument constructor; a failure surfaces wrapped in
				// RuntimeException, and finally still closes the cursor.
				T t = modelClass.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = fields.get(c.getColumnName(i).toLowerCase(Locale.US));
					// Columns with no matching field are skipped.
					if (f != null) {
						readColumn(c, i, f, t);
					}
				}
				datas.add(t);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return datas;
	}

	/**
	 * id 不为空时按 ID 插入或替换；id 为空时直接插入一行。
	 */
	public void saveOrUpdate(T t) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : AbstractBaseModel.columnFields(modelClass)) {
				// f.get boxes primitives, so an int field arrives as Integer and is stored as an
				// integer. The key is the field name as declared, which SQLite matches
				// case-insensitively against the upper-case column.
				putColumn(cv, f.getName(), f.get(t));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = sqliteHelper.getWriterHandler();
		// Only models with a non-null id take the replace path, where an existing row with the
		// same ID is deleted and rewritten; models whose getId returns null always get a new row.
		if (t.getId() != null) {
			db.insertWithOnConflict(tableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			db.insert(tableName(), null, cv);
		}
	}

	/**
	 * 按 ID 删除
	 */
	public void delete(String id) {
		sqliteHelper.getWriterHandler().delete(tableName(), "ID=?", new String[] { id });
	}

	public void delete(String where, String[] args) {
		// A null where deletes every row of the table, as SQLiteDatabase.delete does.
		sqliteHelper.getWriterHandler().delete(tableName(), where, args);
	}

	/**
	 * Copies column i into field f according to the field's declared type; a field of any type
	 * other than int, long, double, boolean or String is not read and keeps its default.
	 */
	private static void readColumn(Cursor c, int i, Field f, Object target)
			throws IllegalAccessException {
		Class<?> type = f.getType();
		// A NULL column leaves a primitive field at its newInstance default (0 or false) and sets
		// an object field to null.
		if (c.isNull(i)) {
			if (!type.isPrimitive()) {
				f.set(target, null);
			}
		} else if (type == int.class) {
			f.setInt(target, c.getInt(i));
		} else if (type == long.class) {
			f.setLong(target, c.getLong(i));
		} else if (type == double.class) {
			f.setDouble(target, c.getDouble(i));
		} else if (type == boolean.class) {
			// putColumn stores booleans as 1 or 0, so any non-zero value reads back as true.
			f.setBoolean(target, c.getInt(i) != 0);
		} else if (type == String.class) {
			f.set(target, c.getString(i));
		}
	}

	private static void putColumn(ContentValues cv, String name, Object value) {
		if (value == null) {
			cv.putNull(name);
		} else if (value instanceof Integer) {
			cv.put(name, (Integer) value);
		} else if (value instanceof Long) {
			cv.put(name, (Long) value);
		} else if (value instanceof Double) {
			cv.put(name, (Double) value);
		} else if (value instanceof Boolean) {
			cv.put(name, ((Boolean) value) ? 1 : 0);
		} else {
			cv.put(name, value.toString());
		}
	}
}
