/*
 * Finds the highest numeric news ID stored for one corp.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.MsNews;

public class MsNewsDao extends AbstractBaseDao<MsNews> {
	public int getMaxNewsId(int corpid){
		int rid = 0;
		// The CAST compares IDs as numbers, so "10" beats "9". When the corp has no rows, max
		// yields NULL, which getInt reads as 0.
		String sql = "select max(CAST(ID AS Integer)) from MSNEWS where CORPID=?";
		Cursor cursor = super.execSql(sql, new String[]{ String.valueOf(corpid) });
		if(cursor.moveToFirst()){
			rid=cursor.getInt(0);
			System.out.println("msnews id "+rid);
		}
		cursor.close();
		return rid;
	}
}
