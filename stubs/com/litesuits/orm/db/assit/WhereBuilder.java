/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. Builds a WHERE clause with "?" parameters; a condition that
 * directly follows another one is joined to it with AND.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
	private final Class<?> tableClass;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();
	/** true right after a condition, false at the start and after and() */
	private boolean afterCondition;

	public WhereBuilder(Class<?> tableClass) {
		this.tableClass = tableClass;
	}

	public WhereBuilder(Class<?> tableClass, String where, Object... whereArgs) {
		this(tableClass);
		where(where, whereArgs);
	}

	public WhereBuilder where(String condition, Object... whereArgs) {
		if (afterCondition) {
			where.append(" AND ");
		}
		where.append(condition);
		if (whereArgs != null) {
			args.addAll(Arrays.asList(whereArgs));
		}
		afterCondition = true;
		return this;
	}

	public WhereBuilder and(String condition, Object... whereArgs) {
		return where(condition, whereArgs);
	}

	public WhereBuilder and() {
		where.append(" AND ");
		afterCondition = false;
		return this;
	}

	public Class<?> getTableClass() {
		return tableClass;
	}

	/** the clause without the word WHERE; empty when no condition was given */
	public String createWhere() {
		return where.toString();
	}

	public Object[] getWhereArgs() {
		return args.toArray();
	}
}
