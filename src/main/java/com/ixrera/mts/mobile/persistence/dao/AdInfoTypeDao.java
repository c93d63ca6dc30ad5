/*
 * Reads and clears ADINFOTYPE rows for one corp and book, and maps cursor columns by position into
 * AdInfoType objects. Every query goes through the inherited execSql, which returns a Cursor for
 * selects.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.AdInfoType;

import java.util.ArrayList;

public class AdInfoTypeDao extends AbstractBaseDao<AdInfoType> {
	
	/**
	 * Removes every ADINFOTYPE row of the corp, whatever its book or info id.
	 */
	public void clearCorpDatas(int corpid){
		String sql = "delete from ADINFOTYPE where CORPID = " + corpid;
		super.execSql(sql, new Object[0]);
	}
	
	/**
	 * Falls back to an empty string when no row matches both INFOID and BOOKID. Only the first
	 * row's NAME is used.
	 */
	public String getInfoTypeName(String infoid, String bookID){
		String name = "";
		String sql = "select NAME from ADINFOTYPE where INFOID=? and BOOKID=? ";
		Cursor cursor = this.execSql(sql, new String[]{infoid, bookID});
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		return name;
	}
	
	/**
	 * Unlike getInfoTypeName, this returns null when nothing matches. It filters on INFOID alone,
	 * so rows of any corp or book can match, and the first one the cursor yields wins.
	 */
	public String getBtnType(String infoid){
		String sql = "select BTNTYPE from ADINFOTYPE where INFOID =?";
		Cursor cursor = this.execSql(sql, new String[]{infoid});
		if (cursor.moveToFirst()) {
			String btnType =  cursor.getString(0);
			return btnType;
		}
		return null;
	}
	
	/**
	 * The ints are turned into strings because the bind array is a String[]. Returns null when no
	 * row matches. When several rows match, ORDER BY pri ASC makes the lowest-pri row the one that
	 * is read.
	 */
	public AdInfoType getAdInfoType(int corpid, int infoid, int bookID){
		AdInfoType t = null;
		String sql = "select name,btntype,datashowtype,datadefault,pri from ADINFOTYPE where CORPID=? and INFOID=? and BOOKID=?  ORDER BY pri ASC";
		Cursor c = super.execSql(sql, new String[]{String.valueOf(corpid), String.valueOf(infoid), String.valueOf(bookID)});
		if (c.moveToFirst()) {
			t = new AdInfoType();
			t.setCorpid(corpid);
			t.setInfoid(infoid);
			t.setBookid(bookID);
			t.setName(c.getString(0));
			t.setBtntype(c.getInt(1));
			t.setDatashowtype(c.getInt(2));
			t.setDatadefault(c.getString(3));
		}
		return t;
	}
	
	/**
	 * Only rows with a negative infoid are read, in ascending pri order. On a fresh cursor,
	 * moveToNext lands on the first row, so no row is skipped. Returns an empty list when none
	 * match.
	 */
	public ArrayList<AdInfoType> getDefaultInfoType(int corpid, int bookID){
		ArrayList<AdInfoType> datas = new ArrayList<AdInfoType>();
		String sql = "select infoid,name,btntype,datashowtype,datadefault,pri from ADINFOTYPE where CORPID=? and BOOKID=? and infoid<0 ORDER BY pri ASC";
		Cursor c = super.execSql(sql, new String[]{String.valueOf(corpid), String.valueOf(bookID)});
		while (c.moveToNext()) {
			AdInfoType t = new AdInfoType();
			t.setCorpid(corpid);
			t.setBookid(bookID);
			t.setInfoid(c.getInt(0));
			t.setName(c.getString(1));
			t.setBtntype(c.getInt(2));
			t.setDatashowtype(c.getInt(3));
			t.setDatadefault(c.getString(4));
			t.setPri(c.getInt(5));
			datas.add(t);
		}
		return datas;
		
	}
}
