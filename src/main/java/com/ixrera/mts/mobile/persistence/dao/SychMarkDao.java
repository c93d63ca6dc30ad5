/*
 * Reads, inserts and updates sync marks in SychMark, one row per company and table name, each
 * holding two long values, nid and sid. Callers choose between insSychMark and updSychMark.
 * updSychMark matches on corpid and tname, so it changes nothing when no row exists yet.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.SychMark;

/**同步标志管理类
 */
public class SychMarkDao extends AbstractBaseDao<SychMark> {
	/**通过corpid和表名获取SychMark
	 * @param corpid int 企业编号
	 * @param tname String 表名
	 * @return SychMark
	 */
	public SychMark getSychMark(int corpid,String tname){
		String sql = "select tname,corpid,nid,sid from SychMark where corpid=? and tname=?" ;
		SychMark sm = null;
		Cursor cs = super.execSql(sql, new String[]{String.valueOf(corpid),tname   });
		if(cs.moveToNext()){
			sm = new SychMark();
			sm.setCorpid(corpid);
			sm.setTname(tname);
			// Only columns 2 and 3 are read; corpid and tname come from the arguments rather than
			// columns 0 and 1.
			sm.setNid(cs.getLong(2));
			sm.setSid(cs.getLong(3));
		}
		return sm;
	}

	/**添加一条同步标志记录
	 * @param sm SychMark同步标志对象
	 */
	public void insSychMark(SychMark sm) {
		String sql = "insert into SychMark(corpid,tname,nid,sid) values(?,?,?,?)";
		// Every numeric value is bound as a string, in the column order of the insert list.
		super.execSql(sql, new Object[]{  String.valueOf(sm.getCorpid()),sm.getTname(),String.valueOf(sm.getNid()),
				String.valueOf(sm.getSid() )});
	}

	/**更新一条同步标记
	 * @param sm SychMark同步标记对象
	 */
	public void updSychMark(SychMark sm) {
		String sql = "update SychMark set nid=?,sid=? where  corpid=? and tname=?";
		super.execSql(sql, new Object[]{String.valueOf(sm.getNid()),String.valueOf(sm.getSid()),String.valueOf(sm.getCorpid()),sm.getTname()});
	}
}
