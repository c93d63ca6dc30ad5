/*
 * Stores conferences in the Conf table, where confid is the main key and mid is a second lookup
 * key. Each update method sets one column of the row with the given confid. The two getters map
 * the same twelve columns into a Conf.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.Conf;

public class ConfDao extends AbstractBaseDao<Conf> {
	
	/**
	 * If no row has this confid, the update changes nothing and reports nothing.
	 */
	public void updConfFee(int confid,double fee) {
		String sql = "update Conf set fee = ? where confid=?";
		super.execSql(sql, new Object[] { fee,confid });
	}
	
	public void updConfRecord(int confid,int record) {
		String sql = "update Conf set record = ? where confid=?";
		super.execSql(sql, new Object[] { record,confid });
	}
	
	public void updateConfFpath(int confid,String fpath) {
		String sql = "update Conf set fpath = ? where confid=?";
		super.execSql(sql, new Object[] { fpath,confid });
	}
	
	public Conf getByConfid(int confid) {
		// On a fresh cursor, moveToNext moves to the first row, and confid desc makes that the
		// highest confid. dur is read as a long and fee as a double. Returns null when nothing
		// matches.
		String sql = "select createuserid,manageuserid,mid,name,confid,state,createusername,dur,fee,ctime,etime,fpath from Conf where confid = "+confid+" order by confid desc";
		Cursor c = super.execSql(sql);
		Conf conf = null;
		if (c.moveToNext()) {
			conf = new Conf();
			conf.setCreateuserid(c.getInt(0));
			conf.setManageuserid(c.getInt(1));
			conf.setMid(c.getInt(2));
			conf.setName(c.getString(3));
			conf.setConfid(c.getInt(4));
			conf.setState(c.getInt(5));
			conf.setCreateusername(c.getString(6));
			conf.setDur(c.getLong(7));
			conf.setFee(c.getDouble(8));
			conf.setCtime(c.getString(9));
			conf.setEtime(c.getString(10));
			conf.setFpath(c.getString(11));
		}
		c.close();
		return conf;
	}
	
	public Conf getByMid(int mid) {
		// Several conferences can share a mid. The descending order makes the returned one the
		// match with the largest confid.
		String sql = "select createuserid,manageuserid,mid,name,confid,state,createusername,dur,fee,ctime,etime,fpath from Conf where mid = "+mid+" order by confid desc";
		Cursor c = super.execSql(sql);
		Conf conf = null;
		if (c.moveToNext()) {
			conf = new Conf();
			conf.setCreateuserid(c.getInt(0));
			conf.setManageuserid(c.getInt(1));
			conf.setMid(c.getInt(2));
			conf.setName(c.getString(3));
			conf.setConfid(c.getInt(4));
			conf.setState(c.getInt(5));
			conf.setCreateusername(c.getString(6));
			conf.setDur(c.getLong(7));
			conf.setFee(c.getDouble(8));
			conf.setCtime(c.getString(9));
			conf.setEtime(c.getString(10));
			conf.setFpath(c.getString(11));
		}
		c.close();
		return conf;
	}
	/**
	 * Deletes every conference row carrying this mid, not just the newest.
	 */
	public void delByMid(int mid) {
		String sql = "delete from Conf where mid = ?";
		super.execSql(sql, new Object[] { mid });
	}
	
	public void updateConfState(int confid,int state) {
		String sql = "update Conf set state = ? where confid=?";
		super.execSql(sql, new Object[] { state,confid });
	}
	
	/**
	 * ctime and etime are stored as plain strings, so their format is whatever callers pass in.
	 */
	public void updateConfCtime(int confid,String ctime) {
		String sql = "update Conf set ctime = ? where confid=?";
		super.execSql(sql, new Object[] { ctime,confid });
	}
	
	public void updateConfEtime(int confid,String etime) {
		String sql = "update Conf set etime = ? where confid=?";
		super.execSql(sql, new Object[] { etime,confid });
	}
}
