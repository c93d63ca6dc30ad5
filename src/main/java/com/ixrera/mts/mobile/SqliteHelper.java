/*
 * Opens the app's SQLite database for one corp id and user id pair, naming the file by prefixing
 * both ids to a configured base name. The table list comes from model class names in a resource
 * array, and each model supplies its own CREATE TABLE SQL. Upgrades drop and recreate those tables
 * for the listed versions. Database handles and configuration are static, so constructing a new
 * instance closes the handles opened by the previous one.
 */
package com.ixrera.mts.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.yiqiao.app.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 对数据库的初始化操作类
 *
 */
public class SqliteHelper {
	
	private static SqliteHelper uniqueInstance = null;  
	
	private static final String TAG = SqliteHelper.class.getSimpleName();
	/**
	 * These are static because the static nested DatabaseHelper reads them in its constructor, so
	 * they must be set before it is built.
	 */
	private static int mVersion ;
	private static String mDatabase ;
	public static List<Class<? extends AbstractBaseModel>> mBeanList = new LinkedList<Class<? extends AbstractBaseModel>>();
	
	private static SQLiteDatabase mWriterHandler;
	private static SQLiteDatabase mReaderHandler;
	private DatabaseHelper mDBHelper;
	private String corpid, userid;
	
	/**
	 * Reuses the current instance only when both ids are non-null and equal to the stored ones. A
	 * null id therefore always builds a new instance, which replaces the shared one.
	 */
	public static synchronized SqliteHelper getInstance(String corpid, String userid){
		if (uniqueInstance != null && uniqueInstance.corpid != null
				&& uniqueInstance.userid != null
				&& uniqueInstance.corpid.equals(corpid)
				&& uniqueInstance.userid.equals(userid)) {

		} else {
			Context context = MtsmApplication.getInstance();
			uniqueInstance = new SqliteHelper(context, corpid, userid);
			uniqueInstance.corpid = corpid;
			uniqueInstance.userid = userid;
		}
		return uniqueInstance;
	}

	public static synchronized void resetSqliteHelper() {
		uniqueInstance = null;
	}

	/**
	 * 初始化,如果没有数据库文件，创建新的;否则打开
	 */
	private SqliteHelper(Context context, String corpid, String userid) {
		Log.i(TAG, "new SqliteHelper");
		MtsmApplication lApplication = (MtsmApplication) context.getApplicationContext();
		mVersion = Integer.parseInt(context.getResources().getString(R.string.database_version));
		mDatabase = context.getResources().getString(R.string.database_name);
		// For example, corp 1, user 2 and base name app.db give the file 12app.db.
		mDatabase = corpid + userid + mDatabase;
		System.out.println(mDatabase);
		String[] lBeanStrings = context.getResources().getStringArray(R.array.model_beans);
		if (lBeanStrings != null) {
			for (String lClassName : lBeanStrings) {
				try {
					// Names that do not resolve to a class are logged and skipped.
					mBeanList.add((Class<? extends AbstractBaseModel>) Class.forName(lClassName));
				} catch (ClassNotFoundException e) {
					Log.d(TAG, "", e);
				}
			}
		}
		// Closes any handles opened for a previous account before opening this one; the handles
		// are static and shared.
		release();
		// With no model classes, no helper is created and no database is opened.
		if (mBeanList != null && mBeanList.size() > 0) {
			mDBHelper = new DatabaseHelper(context);
			mWriterHandler = mDBHelper.getWritableDatabase();
		}
	}
	public SQLiteDatabase getWriterHandler() {
		if (mWriterHandler == null) {
			mWriterHandler = mDBHelper.getWritableDatabase();
		} 
		return mWriterHandler;
	}
	
	/**
	 * The reader handle is also a writable database, kept in a separate field that release closes
	 * as well.
	 */
	public SQLiteDatabase getReaderHandler() {
		if (mReaderHandler == null) {
			mReaderHandler = mDBHelper.getWritableDatabase();
		} 
		return mReaderHandler;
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

	/**
	 * 具体执行创建表的类
	 *
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, mDatabase, null, mVersion);// 调用父类SQLiteOpenHelper的构造函数。
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "onCreate ");
			createTable(db);// 执行建表语句
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Applies each version step in turn. Going from 62 to 64 runs steps 63 and 64, each
			// dropping and recreating every table. Versions without a case, such as 65 or 70,
			// change nothing.
			for(int i=oldVersion+1; i<=newVersion; i++) {
				updTable(db, i);
			}
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			Log.i(TAG, "onOpen ");
		}

		private synchronized void updTable(SQLiteDatabase db, int version) {
			switch(version) {
			case 63:
				deleteTable(db);
				createTable(db);
				break;
			case 64:
				deleteTable(db);
				createTable(db);				
				break;
			case 66:
				deleteTable(db);// 将原表删除
				createTable(db);// 重新创建新表
				break;
			case 67:
				deleteTable(db);// 将原表删除
				createTable(db);// 重新创建新表
				break;
			case 68:
				deleteTable(db);// 将原表删除
				createTable(db);// 重新创建新表
				break;
			case 69:
				deleteTable(db);// 将原表删除
				createTable(db);// 重新创建新表
				break;
			// Renames avatar files by dropping everything from the first dot, so a.b.png becomes
			// a. The content is written to the new name through Utils.compressionFile before the
			// old file is deleted.
			case 71:
				// 头像文件名去掉"."及其后缀
				File folder = new File(Tools.faceFolder());
				if (folder.exists() && folder.isDirectory()) {
					File[] files = folder.listFiles();
					for (File f : files) {
						String faceName = f.getName();
						if (faceName.indexOf(".") != -1) {
							String newFaceName = faceName.substring(0,
									faceName.indexOf("."));
							Utils.compressionFile(Tools.faceFolder()
									+ faceName, Tools.faceFolder()
									+ newFaceName);
							f.delete();
						}
					}
				}
				break;
			default:
				break;
			}
		}
		/**
		 * 创建表
		 */
		private void createTable(SQLiteDatabase db) {
			Log.i(TAG, "createTable begin");
			for (Class<? extends AbstractBaseModel> lClass : mBeanList) {
				try {
					// Each model class needs a no-argument constructor. A class that fails is
					// logged and skipped, so the remaining tables are still created.
					String lSql = lClass.newInstance().toCreateTableString();
					Log.i(TAG, lSql);
					db.execSQL(lSql);
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
			Log.i(TAG, "createTable end");
		}

		/**
		 * 删除表
		 */
		private void deleteTable(SQLiteDatabase db) {
			Log.i(TAG, "deleteTable begin");
			// Tables are dropped by the model class's simple name. IF EXISTS lets a missing table
			// pass without error.
			String lSqlString = "DROP TABLE IF EXISTS ";
			// 列出要删除的表名字
			for (Class<? extends AbstractBaseModel> lClass : mBeanList) {
				Log.i(TAG, lSqlString + lClass.getSimpleName());
				db.execSQL(lSqlString + lClass.getSimpleName());
			}
			Log.i(TAG, "deleteTable end");
		}
	}
}
