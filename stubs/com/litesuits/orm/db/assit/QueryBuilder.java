/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. A SELECT over one entity table: conditions (see
 * WhereBuilder), columns, DISTINCT, descending order and LIMIT start,length.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
	private final Class<T> queryClass;
	private final WhereBuilder whereBuilder;
	private String[] columns;
	private boolean distinct;
	private final List<String> orders = new ArrayList<String>();
	private String limit;

	public QueryBuilder(Class<T> queryClass) {
		this.queryClass = queryClass;
		this.whereBuilder = new WhereBuilder(queryClass);
	}

	public QueryBuilder<T> where(String where, Object... whereArgs) {
		whereBuilder.where(where, whereArgs);
		return this;
	}

	public QueryBuilder<T> whereAnd(String where, Object... whereArgs) {
		whereBuilder.and(where, whereArgs);
		return this;
	}

	public QueryBuilder<T> whereAppendAnd() {
		whereBuilder.and();
		return this;
	}

	public QueryBuilder<T> whereAppend(String where, Object... whereArgs) {
		whereBuilder.where(where, whereArgs);
		return this;
	}

	public QueryBuilder<T> whereGreaterThan(String column, Object value) {
		whereBuilder.where(column + " > ?", value);
		return this;
	}

	public QueryBuilder<T> whereLessThan(String column, Object value) {
		whereBuilder.where(column + " < ?", value);
		return this;
	}

	public QueryBuilder<T> appendOrderDescBy(String column) {
		orders.add(column + " DESC");
		return this;
	}

	public QueryBuilder<T> limit(int start, int length) {
		limit = start + "," + length;
		return this;
	}

	public QueryBuilder<T> columns(String[] columns) {
		this.columns = columns;
		return this;
	}

	public QueryBuilder<T> distinct(boolean distinct) {
		this.distinct = distinct;
		return this;
	}

	public Class<T> getQueryClass() {
		return queryClass;
	}

	public String createSql(String table) {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (distinct) {
			sql.append("DISTINCT ");
		}
		if (columns != null && columns.length > 0) {
			for (int i = 0; i < columns.length; i++) {
				sql.append(i > 0 ? "," : "").append(columns[i]);
			}
		} else {
			sql.append("*");
		}
		sql.append(" FROM ").append(table);
		String where = whereBuilder.createWhere();
		if (where.trim().length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		for (int i = 0; i < orders.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ",").append(orders.get(i));
		}
		if (limit != null) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	public Object[] getWhereArgs() {
		return whereBuilder.getWhereArgs();
	}
}
