package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.Relay;

/**呼入号码配置管理类
 */
public class RelayDao extends AbstractBaseDao<Relay> {


	/**根据corpid 清除该企业的全部呼入号码配置信息
	 * @param corpid int 企业标识
	 */
	public void clearRelay(int corpid) {
		// corpid is an int, so only digits and an optional minus sign enter the statement.
		String sql = "delete from RELAY where CORPID=" + corpid;
		execSql(sql);
	}


	/**根据corpid和号码本标识查询符合条件的呼入号码配置记录
	 * @param corpid String 企业标识
	 * @param lnub   String 号码本标识
	 */
	public Relay getRelay(String corpid, String lnub) {
		Relay relay;
		// Only the first matching row is read; null is returned when no row matches.
		String sql = "select CORPID,LNUB from RELAY where CORPID=? and LNUB=?" ;
		Cursor cur = super.execSql(sql, new String[]{corpid, lnub});
		if (cur.moveToFirst()) {
			relay = new Relay();
			relay.setCorpid(cur.getInt(0));
			relay.setLnub(cur.getString(1));
			cur.close();
		} else {
			return null;
		}
		return relay;
	}

	/**根据corpid和变长号码本标识查询符合条件的呼入号码配置记录
	 * @param corpid String 企业标识
	 * @param lnub   String 号码本标识 变长
	 */
	public Relay getRelayLike(String corpid, String lnub) {
		Relay relay;
		String sql = "select CORPID,LNUB from RELAY where CORPID=? and LNUB like ?" ;
		// The leading "%" makes this a suffix match, so lnub "123" matches "123" and "9123". A "%"
		// or "_" inside lnub also acts as a wildcard.
		Cursor cur = super.execSql(sql, new String[]{corpid, "%" + lnub});
		if (cur.moveToFirst()) {
			relay = new Relay();
			relay.setCorpid(cur.getInt(0));
			relay.setLnub(cur.getString(1));
			cur.close();
		} else {
			return null;
		}
		return relay;
	}
}
