/*
 * Manages a per-user SQLite database. getInstance keeps one instance for the current corpid and
 * userid pair and rebuilds it when either changes. The constructor loads the model classes named
 * in a string-array resource and closes any open handles. It then opens the database through
 * DatabaseHelper, which creates one table per model on first use and runs numbered upgrade steps
 * one version at a time. The handles, helper, name and version are all static, so a new instance
 * switches every caller to the new database.
 */
package com.ixrera.mts.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixrera.mts.mobile.persistence.model.AbstractBaseModel;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.CrDhcnv;
import com.ixrera.mts.mobile.persistence.model.Csysvar;
import com.ixrera.mts.mobile.persistence.model.LocationMdl;
import com.ixrera.mts.mobile.persistence.model.MyCorpDate;
import com.ixrera.mts.mobile.persistence.model.Relay;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SqliteHelper {
    /**
     * Replaced by getInstance whenever the requested ids differ from the stored ones.
     */
    private static SqliteHelper uniqueInstance = null;
    private static final String TAG = SqliteHelper.class.getSimpleName();

    /**
     * 数据表beanlist
     */
    public static List<Class<? extends AbstractBaseModel>> mBeanList = new LinkedList<Class<? extends AbstractBaseModel>>();

    /** shared like the handles it opens: a DAO that still holds an earlier instance reopens them on the current database */
    private static DatabaseHelper mDBHelper;

    private static SQLiteDatabase mWriterHandler;
    private static SQLiteDatabase mReaderHandler;
    /**
     * Both are static because DatabaseHelper's constructor reads them, so they must be set before
     * it is built.
     */
    private static int mVersion;
    private static String mDatabase;

    private String corpid;
    private String userid;

    public static synchronized SqliteHelper getInstance(String corpid,String userid) {
	// Reuse needs both stored ids non-null and equal to the arguments. For example, ("1","2") then
	// ("1","3") builds a new instance.
	if (uniqueInstance == null || uniqueInstance.corpid == null || uniqueInstance.userid == null
		||(! uniqueInstance.corpid.equals(corpid)) || (! uniqueInstance.userid.equals(userid))) {
	    Context context = MtsmApplication.getInstance();
	    uniqueInstance = new SqliteHelper(context,corpid,userid);
	    uniqueInstance.corpid = corpid;
	    uniqueInstance.userid = userid;
	}
	return uniqueInstance;
    }
    
    /**
     * Forces the next getInstance to build anew; open handles are left as they are.
     */
    public static synchronized void resetSqliteHelper() {
	uniqueInstance = null;
    }

    private SqliteHelper(Context context,String corpid,String userid) {
	Log.i(TAG, "new SqliteHelper");

	MtsmApplication applicationContext = (MtsmApplication) context
		.getApplicationContext();
	// parseInt throws if the resource is not a whole number.
	mVersion = Integer.parseInt(context.getResources().getString(
		R.string.database_version));

	
	mDatabase = context.getResources().getString(
		R.string.database_name);

	//用企业id和用户id联合作为数据库名
	mDatabase = corpid + userid + mDatabase;
	System.out.println(mDatabase);
	/* 加载数据表模型类 */
	String[] modelBeans = context.getResources().getStringArray(
		R.array.model_beans);

	if (modelBeans != null && modelBeans.length != 0) {
	    for (String modelBean : modelBeans) {
		try {

		    mBeanList.add((Class<? extends AbstractBaseModel>) Class
			    .forName(modelBean));
		} catch (ClassNotFoundException e) {
		    // A missing class is logged and skipped, and the remaining models still load.
		    Log.d(TAG, "", e);
		}
	    }
	}
	/* 清空资源 */
	release();

	/* 建数据库 */
	if (mBeanList != null && mBeanList.size() > 0) {
	    mDBHelper = new DatabaseHelper(context);
	    mWriterHandler = mDBHelper.getWritableDatabase();
	}
    }

    /**
     * Reopens lazily after release has nulled the handle.
     */
    public SQLiteDatabase getWriterHandler() {
	/*
	 * 之前已经关闭时重新获取
	 */
	if (mWriterHandler == null) {
	    mWriterHandler = mDBHelper.getWritableDatabase();
	}

	return mWriterHandler;
    }

    public SQLiteDatabase getReaderHandler() {
	/*
	 * 之前已经关闭时重新获取
	 */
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

    static class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {
	    super(context, mDatabase, null, mVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    Log.i(TAG, "onCreate ");
	    createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
		    + newVersion + ", which will destroy all old data");
	    // Steps run for each version after the old one, up to and including the new one. Versions
	    // without a case fall to the default branch, which drops and recreates every model table.
	    // For example, going from 98 to 100 runs the default for 99 and again for 100.
	    for (int i = oldVersion + 1; i <= newVersion; i++) {
		updTable(db, i);
	    }
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	    super.onOpen(db);
	    Log.i(TAG, "onOpen ");
	}

	synchronized private void updTable(SQLiteDatabase db, int version) {
	    String sql = "";
	    switch (version) {
	    case 61:
		break;
	    // Strips face file names at the first dot and compresses each file to the new name before
	    // deleting the original. For example, "a.b.jpg" becomes "a".
	    case 71:
		/* 压缩头像文件并去掉文件扩展名 */
		File faceFolder = new File(Tools.faceFolder());
		if (faceFolder.exists() && faceFolder.isDirectory()) {
		    for (File face : faceFolder.listFiles()) {
			String facename = face.getName();
			if (facename.indexOf(".") != -1) {
			    String newFaceName = facename.substring(0,
				    facename.indexOf("."));
			    Utils.compressionFile(Tools.faceFolder() + facename,
				    Tools.faceFolder() + newFaceName);
			    face.delete();
			}
		    }
		}
		break;
	    case 89:
		try {
		    sql = CrDhcnv.class.newInstance().toCreateTableString();
		    db.execSQL(sql);
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		break;
	    case 90:
		sql = "DROP TABLE IF EXISTS BOOKDIR";
		db.execSQL(sql);
		try {
		    sql = BookDir.class.newInstance().toCreateTableString();
		    db.execSQL(sql);
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		break;
	    case 92:
		sql = "DROP TABLE IF EXISTS RELAY";
		db.execSQL(sql);
		try {
		    sql = Relay.class.newInstance().toCreateTableString();
		    db.execSQL(sql);
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		break;
	    case 93:
		sql = "DROP TABLE IF EXISTS CSYSVAR";
		db.execSQL(sql);
		try {
		    sql = Csysvar.class.newInstance().toCreateTableString();
		    db.execSQL(sql);
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		break;
	    case 94:
		deleteTable(db);
		createTable(db);
		break;
	    case 95:
		deleteTable(db);
		createTable(db);
		break;

	    case 96:
		deleteTable(db);
		createTable(db);
		break;
	    case 97:
		deleteTable(db);
		createTable(db);
		break;
	    case 102:
		try {
		    sql = MyCorpDate.class.newInstance().toCreateTableString();
		    db.execSQL(sql);
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		break;

	    case 103:
		try {
		    sql = "delete ";
		    db.execSQL(sql);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    case 104:
		sql = "ALTER TABLE AdInfoType ADD COLUMN DATASHOWTYPE INT";
		db.execSQL(sql);
		sql = "ALTER TABLE AdInfoType ADD COLUMN DATADEFAULT CHAR(20)";
		db.execSQL(sql);
		Runnable adinfotype = new Runnable() {
		    // Runs later on the address thread pool, after the upgrade has returned. It parses the
		    // stored corp id as an int.
		    public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication
				.getInstance().getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychInfoType(iCorpid);
		    }

		};
		MtsmApplication.getInstance().getAddressThreadPool()
			.execute(adinfotype);
		break;
	    case 108:
		// 新增位置表
		try {
		    sql = LocationMdl.class.newInstance()
			    .toCreateTableString();
		    db.execSQL(sql);
		} catch (InstantiationException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		break;
	    default:
		deleteTable(db);
		createTable(db);
		break;
	    }
	}

	/**
	 * Creation failures are logged per class, and the loop goes on to the remaining models.
	 */
	private void createTable(SQLiteDatabase db) {
	    Log.i(TAG, "createTable begin");
	    for (Class<? extends AbstractBaseModel> clazz : mBeanList) {
		try {
		    String sqlString = clazz.newInstance().toCreateTableString();
		    Log.i(TAG, sqlString);
		    db.execSQL(sqlString);
		} catch (Exception e) {
		    Log.e(TAG, "", e);
		}
	    }
	    Log.i(TAG, "createTable end");
	}

	/**
	 * Drops a table named by each model's simple class name.
	 */
	private void deleteTable(SQLiteDatabase db) {
	    Log.i(TAG, "deleteTable begin");
	    String sql = "DROP TABLE IF EXISTS ";
	    for (Class<? extends AbstractBaseModel> clazz : mBeanList) {
		Log.i(TAG, sql + clazz.getSimpleName());
		db.execSQL(sql + clazz.getSimpleName());
	    }
	    Log.i(TAG, "deleteTable end");
	}
    }

}
