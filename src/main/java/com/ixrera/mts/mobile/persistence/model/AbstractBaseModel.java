/*
 * Describes a SQLite table from the subclass's own fields. columnFields picks the persistent
 * fields, toCreateTableString turns them into a CREATE TABLE statement, and AbstractBaseDao uses
 * the same field list to read and write rows, so the table and the rows stay in step.
 */
package com.ixrera.mts.mobile.persistence.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 数据表模型基类。表名是类的简单名称，每个非静态字段是一列，列名是大写的字段名（各 DAO 按大写
 * 列名读游标，而 getColumnIndex 区分大小写）；名为 id 的字段是 TEXT 主键。
 */
public abstract class AbstractBaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A null id means the model has no ID column, and the DAO then always inserts instead of
	 * replacing.
	 */
	public abstract String getId();

	public abstract void setId(String theId);

	/**
	 * 建表语句。int/long/boolean 列为 INTEGER，double 为 REAL，其余为 TEXT。
	 */
	public String toCreateTableString() {
		// IF NOT EXISTS leaves an existing table untouched, so a field added later does not add a
		// column to it.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(getClass().getSimpleName()).append(" (");
		List<Field> fields = columnFields(getClass());
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			if ("id".equalsIgnoreCase(f.getName())) {
				sql.append("ID TEXT PRIMARY KEY");
			} else {
				// For BookDir the id field becomes ID TEXT PRIMARY KEY, corpid becomes CORPID
				// INTEGER and name becomes NAME TEXT.
				sql.append(f.getName().toUpperCase(Locale.US)).append(" ").append(columnType(f.getType()));
			}
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * 表的列：类中声明的非静态、非 transient 字段，按声明顺序。
	 */
	public static List<Field> columnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields excludes inherited fields, so each model must declare every one of its
		// columns itself.
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		// Any other type, float included, falls through to TEXT.
		if (type == int.class || type == long.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == double.class) {
			return "REAL";
		}
		return "TEXT";
	}
}
