/*
 * Deletes and queries rows of the PERSONLINK table through the inherited execSql, by company
 * (CORPID), by contact (PID) or by a list of row IDs. delPersonLinkList turns a comma-separated ID
 * string into bind arguments with splitIds. isManageTel checks for a marker row with BOOKID -1 and
 * DIRID -2.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.PersonLink;

import java.util.ArrayList;
import java.util.List;

/**联系人关联数据管理类
 */
public class PersonLinkDao extends AbstractBaseDao<PersonLink> {
	/**清除当前企业下的所有联系人关联数据
	 * @param corpid
	 */
	public void clearCorpDatas(int corpid) {
		String sql = "delete from PERSONLINK where CORPID = "+corpid;
		super.execSql(sql, new Object[0]);
	}
	/**清除指定联系人的记录
	 * @param pid String 联系人pid
	 */
	public void clearPerson(String pid) {
		String sql = "delete from PERSONLINK where PID =?";
		super.execSql(sql, new Object[]{pid});
	}

	/**删除指定范围的联系人信息
	 * @param corpid int
	 * @param dels String 由id组成的范围字符串 形如:'1,2,3,4'
	 */
	public void delPersonLinkList(int corpid, String dels) {
		Object[] ids = splitIds(dels);
		// Builds one "?" per parsed ID, so input "'1','2'" gives ids {"1","2"} and the clause "ID
		// in (?,?)", with the IDs bound as strings.
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		String sql = "delete from PERSONLINK where CORPID="+corpid+" and ID in (" + marks + ")";
		System.out.println(sql);
		super.execSql(sql, ids);
	}

	/**
	 * Splits on commas, trims each piece, strips one pair of surrounding single quotes and drops
	 * empty pieces; null gives an empty array, and " '7', ,8" gives {"7","8"}.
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

	/**判断该联系人是否有管理权限
	 * @param pid int 联系人pid
	 * @return boolean true-存在BOOKID为-1且DIRID为-2的关联记录
	 */
	public boolean isManageTel(int pid) {
		String sql = "select * from PERSONLINK where PID=? and BOOKID='-1' and DIRID='-2' ";
		Cursor cursor = super.execSql(sql, new String[]{String.valueOf(pid)});
		try {
			// moveToFirst is true only when at least one matching row exists, and the finally
			// closes the cursor on either result.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

}
