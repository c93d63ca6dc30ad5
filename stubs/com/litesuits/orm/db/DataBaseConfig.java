/*
 * Stand-in for the litesuits ORM (not served by any registry): a small replacement written for this
 * app, only the members the app calls. Settings of an open LiteOrm: the database file name.
 */
package com.litesuits.orm.db;

public class DataBaseConfig {
	public String dbName;

	public DataBaseConfig(String dbName) {
		this.dbName = dbName;
	}
}
