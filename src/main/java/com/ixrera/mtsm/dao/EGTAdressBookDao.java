/*
 * Reads and writes address-book tables in SQLite through the inherited execSql: AdInfoType info
 * categories and CorpRole roles. The constructor captures the current corp id and user id from
 * shared preferences and gets the SqliteHelper for that pair; the cached corpid then scopes role
 * queries and new category rows. Query methods walk the returned cursor, build result objects and
 * close the cursor before returning.
 */
package com.ixrera.mtsm.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.dao.AbstractBaseDao;
import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mtsm.bean.CorpRole;
import com.ixrera.mtsm.bean.OrderHistory;
import com.ixrera.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class EGTAdressBookDao extends AbstractBaseDao<OrderHistory> {

	private String corpid;
	public SqliteHelper sqliteHelper;

	/**
	 * corpid is read once here, so a later corp change is not seen by an existing instance.
	 */
	public EGTAdressBookDao() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
				.getSpUtil();
		corpid = mSpUtil.getCorpId();
		String userid = mSpUtil.getUserId();
		sqliteHelper = SqliteHelper.getInstance(corpid, userid);
	}

	/**
	 * With null pid, lists categories with bookid -1 except infoid -3; with a pid, also drops
	 * infoids already in MUCHINFO for that pid. Each row becomes a map whose content prefixes 点击编辑
	 * to the name, so NAME Phone gives 点击编辑Phone.
	 */
	public List<HashMap<String, String>> getAdInfoType(String pid) {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		Cursor c = null;
		if (null == pid) {
			String sql = "select a.* from AdInfoType a where a.infoid <>-3 and a.bookid=-1";
			c = super.execSql(sql);
		} else {
			String sql = "select a.* from AdInfoType a where a.infoid <>-3 and a.infoid not in(select m.infoid from MUCHINFO m where m.pid=?)"
					+ "and a.bookid=-1";
			c = super.execSql(sql, new String[] { pid });
		}
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "infoType");
			map.put("name", c.getString(c.getColumnIndex("NAME")));
			map.put("content", "点击编辑" + c.getString(c.getColumnIndex("NAME")));
			map.put("infoId", c.getString(c.getColumnIndex("INFOID")));
			map.put("btnType", c.getString(c.getColumnIndex("BTNTYPE")));
			datas.add(map);
		}
		c.close();
		return datas;
	}

	/**
	 * Same map shape, but filtered by the given bookid instead of -1, without the infoid -3
	 * exclusion, and the MUCHINFO subquery is limited to that bookid too; the bind array order
	 * bookid, pid, bookid matches the placeholders.
	 */
	public List<HashMap<String, String>> getAdInfoType(String pid, String bookid) {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		Cursor c = null;
		if (null == pid) {
			String sql = "select a.* from AdInfoType a where a.bookid=?";
			c = super.execSql(sql, new String[] { bookid });
		} else {
			String sql = "select a.* from AdInfoType a where  a.bookid=? and a.infoid not in(select m.infoid from MUCHINFO m where m.pid=? and m.BOOKID=?)";
			c = super.execSql(sql, new String[] { bookid, pid, bookid });
		}
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "infoType");
			map.put("name", c.getString(c.getColumnIndex("NAME")));
			map.put("content", "点击编辑" + c.getString(c.getColumnIndex("NAME")));
			map.put("infoId", c.getString(c.getColumnIndex("INFOID")));
			map.put("btnType", c.getString(c.getColumnIndex("BTNTYPE")));
			datas.add(map);
		}
		c.close();
		return datas;
	}

	/**
	 * Matches on INFOID alone, so rows with that id in every corp and book are removed.
	 */
	public void deleteAdInfoType(int infoId) {
		String sql = "delete from AdInfoType where INFOID = ?";
		super.execSql(sql, new String[] { String.valueOf(infoId) });
	}

	/**
	 * infoid and btntype come from the caller; corpid is the cached one, and the follow-up update
	 * finds the row by the same infoid, corpid and bookid.
	 */
	public void addAdInfoType(String inputItemName, int maxBtnType,
			String maxInfoId, String bookid) {
		String sql = "insert into AdInfoType(name,btntype,infoid,corpid,bookid) values (?,?,?,?,?)";
		super.execSql(
				sql,
				new String[] { inputItemName, String.valueOf(maxBtnType),
						maxInfoId, corpid, bookid });
		// the insert leaves DATASHOWTYPE empty: a new category is a plain field
		super.execSql("update AdInfoType set datashowtype=? where infoid=? and corpid=? and bookid=?",
				new String[] { String.valueOf(AdInfoType.DEFAULT_ITEM), maxInfoId, corpid, bookid });
	}

	public void addCorpRole(String roleId, String roleName, String remark) {
		String sql = "insert into CorpRole(corpId,roleId,name,remark) values (?,?,?,?)";
		Cursor c = super.execSql(sql, new String[] { corpid, roleId, roleName,
				remark });
		if (c != null)
			c.close();
	}

	/**
	 * Filters by the corpId argument, not the cached corpid; the int is concatenated into the SQL.
	 */
	public void clearCorpRole(int corpId) {
		String sql = "delete from CorpRole where CORPID = " + corpId;
		super.execSql(sql, new Object[] {});
	}

	public List<CorpRole> listCorpRole() {
		List<CorpRole> datas = new ArrayList<CorpRole>();
		String sql = "select * from CorpRole where corpId=? ";
		Cursor c = super.execSql(sql, new String[] { corpid });
		while (c.moveToNext()) {
			CorpRole e = new CorpRole();
			e.setCorpId(c.getString(c.getColumnIndex("CORPID")));
			e.setRoleId(c.getString(c.getColumnIndex("ROLEID")));
			e.setName(c.getString(c.getColumnIndex("NAME")));
			e.setRemark(c.getString(c.getColumnIndex("REMARK")));
			datas.add(e);
		}
		c.close();
		return datas;
	}

	/**
	 * Returns the first matching role only, or null when none matches the cached corpid and
	 * roleId.
	 */
	public CorpRole getCorpRoleByRoleId(String roleId) {
		CorpRole e = null;
		String sql = "select * from CorpRole where corpId=? and roleId=?";
		Cursor c = super.execSql(sql, new String[] { corpid, roleId });
		if (c.moveToNext()) {
			e = new CorpRole();
			e.setCorpId(c.getString(c.getColumnIndex("CORPID")));
			e.setRoleId(c.getString(c.getColumnIndex("ROLEID")));
			e.setName(c.getString(c.getColumnIndex("NAME")));
			e.setRemark(c.getString(c.getColumnIndex("REMARK")));
		}
		if (c != null)
			c.close();
		return e;
	}

}
