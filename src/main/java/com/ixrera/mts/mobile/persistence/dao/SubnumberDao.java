/*
 * Reads and deletes rows of the Subnumber table. Lookups match a number against SUBNUB and/or
 * SUBLNUB, where a SUBLNUB may also be stored with a "9" or "90" prefix. Each lookup maps only the
 * first matching row into a Subnumber by column position and returns null when none matches.
 * delSubnumberList turns a comma-separated ID string into bind arguments through splitIds.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.Subnumber;

import java.util.ArrayList;
import java.util.List;

/**子号管理类元
 * 子号管理表格包含未登录子号的相关字段和操作
 */
public class SubnumberDao extends AbstractBaseDao<Subnumber> {
	public SubnumberDao(SqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}

	public SubnumberDao(){
		super();
	}

	/**删除指定范围的子号信息
	 * @param corpid int 所属企业编号
	 * @param dels String 由id组成的范围字符串 形如:'1,2,3,4'
	 */
	public void delSubnumberList(int corpid, String dels) {
		Object[] ids = splitIds(dels);
		// Builds one "?" per parsed ID; the delete filters on ID only, and corpid is not part of
		// the statement.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		String sql = "delete from SUBNUMBER where  ID in (" + marks + ")";
		System.out.println(sql);
		super.execSql(sql, ids);
	}

	/**
	 * Splits on commas, trims, strips one pair of surrounding single quotes and skips empty
	 * pieces; null input gives an empty array, and "'3','4'" gives {"3","4"}.
	 */
	private static Object[] splitIds(String dels) {
		List<Object> ids = new ArrayList<Object>();
		if (dels != null) {
			for (String part : dels.split(",")) {
				String id = part.trim();
				if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
					id = id.substring(1, id.length() - 1);
				}
				if (id.length() > 0) {
					ids.add(id);
				}
			}
		}
		return ids.toArray(new Object[ids.size()]);
	}

	/**通过未登录子号查询子号信息
	 * @param tel String 待查找的子号
	 * @return Subnumber 符合条件的Subnumber
	 */
	public Subnumber getSubByTel(String tel) {
		Subnumber sub = null;
		String sql = "select SUBNUB,NAME,ID,DNTYPE,SEQ_ID,SERVICE,CPG from Subnumber where SUBNUB = ?";
		Cursor c = super.execSql(sql,new String[]{tel});
		// On a fresh cursor moveToNext lands on the first row; any further matches are ignored,
		// and the getter indices follow the order of the select list.
		if (c.moveToNext()) {
			sub = new Subnumber();
			sub.setSubnub(c.getString(0));
			sub.setName(c.getString(1));
			sub.setId(c.getString(2));
			sub.setDntype(c.getInt(3));
			sub.setSeq_id(c.getInt(4));
			sub.setService(c.getInt(5));
			sub.setCpg(c.getInt(6));
		}
		c.close();
		return sub;
	}

	/**
	 * @return 找出企业自己的所有子号
	 */
	public ArrayList<String> getAllFJH(){
		// Collects SUBNUB from every row in cursor order, or returns an empty list when the table
		// is empty.
		ArrayList<String> data = new ArrayList<String>();
		String sql = "select SUBNUB from Subnumber ";
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			data.add(c.getString(0));
		}
		c.close();
		return data;
	}


	/**通过子号或子本号查询子号信息
	 * @param tel String 待查找的子号
	 * @return Subnumber 符合条件的Subnumber
	 */
	public Subnumber getSubByTel2(String tel) {
		Subnumber sub = null;
		String sql = "select SUBNUB,NAME,ID,DNTYPE,SUBLNUB from Subnumber where SUBNUB = ?  OR " +
				"(SUBLNUB = ? OR SUBLNUB = ? OR SUBLNUB = ?)" ;
		// tel is bound to SUBNUB and three SUBLNUB forms, so tel "123" matches SUBNUB "123" or
		// SUBLNUB "123", "9123" or "90123".
		Cursor c = super.execSql(sql, new String[]{String.valueOf(tel), String.valueOf(tel), "9" + tel, "90" + tel});
		if (c.moveToNext()) {
			sub = new Subnumber();
			sub.setSubnub(c.getString(0));
			sub.setName(c.getString(1));
			sub.setId(c.getString(2));
			sub.setDntype(c.getInt(3));
			sub.setSublnub(c.getString(4));
		}
		c.close();
		return sub;
	}

	/**通过子本号查询子号信息
	 * @param lnub String 待查找的子本号
	 * @return Subnumber 符合条件的Subnumber
	 */
	public Subnumber getSubBySubL(String lnub) {
		Subnumber sub = null;
		String sql = "select SUBNUB,NAME,ID,DNTYPE,SUBLNUB from Subnumber where SUBLNUB = ?" +
				" OR SUBLNUB = ? OR SUBLNUB = ?" ;
		// Matches SUBLNUB only, in plain, "9" and "90" prefixed forms; lnub "456" matches "456",
		// "9456" or "90456".
		Cursor c = super.execSql(sql, new String[]{String.valueOf(lnub), "9" + lnub, "90" + lnub});
		if (c.moveToNext()) {
			sub = new Subnumber();
			sub.setSubnub(c.getString(0));
			sub.setName(c.getString(1));
			sub.setId(c.getString(2));
			sub.setDntype(c.getInt(3));
			sub.setSublnub(c.getString(4));
		}
		c.close();
		return sub;
	}

	/**通过子本号查询子号信息
	 * @param lnub String 待查找的子本号
	 * @return Subnumber 符合条件的Subnumber
	 */
	public Subnumber getSubBySubLLike(String lnub) {
		Subnumber sub = null;

		String sql = "select SUBNUB,NAME,ID,DNTYPE,SUBLNUB from Subnumber where SUBLNUB like ?" +
				" OR SUBLNUB = ? OR SUBLNUB like ?";

		// The leading "%" makes the first condition a suffix match, so lnub "123" matches any
		// SUBLNUB ending in "123", such as "88123".
		Cursor c = super.execSql(sql, new String[]{"%" + lnub, "9%" + lnub, "90%" + lnub});
		if (c.moveToNext()) {
			sub = new Subnumber();
			sub.setSubnub(c.getString(0));
			sub.setName(c.getString(1));
			sub.setId(c.getString(2));
			sub.setDntype(c.getInt(3));
			sub.setSublnub(c.getString(4));
		}
		c.close();
		return sub;
	}


	/**通过子号查询子号信息
	 * @param sub String 待查找的子号
	 * @return Subnumber 符合条件的Subnumber
	 */
	public Subnumber getSubBySubS(String sub) {
		Subnumber subnumber = null;
		// Matches on SUBNUB only and, unlike the other lookups, also reads CLAZZ as column 5.
		String sql = "select SUBNUB,NAME,ID,DNTYPE,SUBLNUB,CLAZZ from Subnumber where SUBNUB = ?";
		Cursor c = super.execSql(sql, new String[]{sub});
		if (c.moveToNext()) {
			subnumber = new Subnumber();
			subnumber.setSubnub(c.getString(0));
			subnumber.setName(c.getString(1));
			subnumber.setId(c.getString(2));
			subnumber.setDntype(c.getInt(3));
			subnumber.setSublnub(c.getString(4));
			subnumber.setClazz(c.getInt(5));
		}
		c.close();
		return subnumber;
	}
}
