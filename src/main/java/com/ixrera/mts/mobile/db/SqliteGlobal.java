/*
 * Opens a global SQLite database at version 1. On first creation, it runs the single CREATE
 * statement that a fresh MyCorpDate instance produces; onUpgrade does nothing. The constructor
 * calls release, which closes and nulls the two static handles if they are set.
 */
package com.ixrera.mts.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrera.mts.mobile.persistence.model.MyCorpDate;

/**
 * 
 * SqliteGlobal 全局数据库，创建时建立 MyCorpDate 表
 * 
 */
public class SqliteGlobal extends SQLiteOpenHelper {

    private static final String DB_NAME = "yqglobal.db";

    private static SQLiteDatabase mWriterHandler;
    private static SQLiteDatabase mReaderHandler;
    private static final int version = 1;

    public SqliteGlobal(Context context) {
	super(context, DB_NAME, null, version);
	release();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	try {
	    // A reflection failure is only printed, so the database is then created without this
	    // table.
	    String sql = MyCorpDate.class.newInstance().toCreateTableString();
	    db.execSQL(sql);
	} catch (InstantiationException e) {
	    e.printStackTrace();
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void release() {
	if (mWriterHandler != null) {
	    mWriterHandler.close();
	    mWriterHandler = null;
	}
	if (mReaderHandler != null) {
	    mReaderHandler.close();
	    mReaderHandler = null;
	}
    }
}
