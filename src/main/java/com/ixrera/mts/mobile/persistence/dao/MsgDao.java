/*
 * Looks up and deletes Msg rows by integer msgid, which is concatenated straight into the SQL.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.Msg;

public class MsgDao extends AbstractBaseDao<Msg>{

	
	public Msg getMsg(int msgid){
		Msg result = null;
		
		String sql = "select * from Msg where msgid="+msgid;
		Cursor cursor = super.execSql(sql);
		// Only the first column is read, into msgid; the result stays null when no row matches.
		if(cursor.moveToNext()){
			result = new Msg();
			result.setMsgid(cursor.getInt(0));
		}
		
		cursor.close();
		
		return result;
	}
	
	public void delMsg(int msgid){
		String sql = "delete from Msg where msgid="+msgid;
		super.execSql(sql, new Object[0]);
	}
}
