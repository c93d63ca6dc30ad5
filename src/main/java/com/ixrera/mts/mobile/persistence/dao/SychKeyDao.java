/*
 * Looks up the SYCHKEY row for a company and variable name, returning the ID and KEY of the first
 * match with corpid and var copied from the arguments, or null when no row matches.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.SychKey;

/**同步主键值类
 */
public class SychKeyDao extends AbstractBaseDao<SychKey> {
	public SychKey getSychKey(int corpid,String var){
		String sql = "select ID,KEY from SYCHKEY where CORPID = ? and VAR=?";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),var});
		SychKey sychkey = null;
		if(cursor.moveToFirst()){
			sychkey = new SychKey();
			sychkey.setCorpid(corpid);
			sychkey.setVar(var);
			sychkey.setId(cursor.getString(0));
			sychkey.setKey(cursor.getString(1));
		}
		cursor.close();
		return sychkey;
	}
}
