/*
 * Tracks the participants of each conference in ConfUsers, keyed by confid and tel, with an
 * integer state per participant. Updates and deletes act either on one participant, chosen by tel,
 * or on every participant of a conference.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.ConfUsers;

import java.util.ArrayList;
import java.util.List;

public class ConfUsersDao extends AbstractBaseDao<ConfUsers> {

	/**
	 * Changes the state of one phone number within one conference.
	 */
	public void updUserState(int confid, String tel,int state) {
		String sql = "update ConfUsers set state= ? where confid=? and tel=?";
		super.execSql(sql, new Object[] { state,confid, tel });
	}
	
	/**
	 * Without a tel, this overload sets the same state for every participant of the conference.
	 */
	public void updUserState(int confid,int state) {
		String sql = "update ConfUsers set state= ? where confid=?";
		super.execSql(sql, new Object[] { state,confid});
	}
	
	public void clearConfUsers(int confid){
		String sql = "delete from ConfUsers where confid=?";
		super.execSql(sql,new Object[]{String.valueOf(confid)});
	}
	
	public void deleteConfUsers(int confid, String tel){
		String sql = "delete from ConfUsers where confid=? and tel=? ";
		super.execSql(sql,new Object[]{String.valueOf(confid),tel});
	}
	
	/**
	 * Returns null when the number is not part of the conference. name is not read here.
	 */
	public ConfUsers getConfUser(int confid, String tel){
		ConfUsers cu = null;
		String sql = "select confid,tel,state from ConfUsers where confid=? and tel=?";
		Cursor c = super.execSql(sql, new Object[]{String.valueOf(confid),tel});
		if (c.moveToNext()) {
			cu = new ConfUsers();
			cu.setConfid(c.getInt(0));
			cu.setTel(c.getString(1));
			cu.setState(c.getInt(2));
		}
		c.close();
		return cu;
	}
	//获取头一个未接通的人
	public ConfUsers getConfUserNotCall(int confid){
		ConfUsers cu = null;
		String sql = "select confid,tel,state from ConfUsers where confid=? and state=90";
		Cursor c = super.execSql(sql, new Object[]{String.valueOf(confid)});
		if (c.moveToNext()) {
			cu = new ConfUsers();
			cu.setConfid(c.getInt(0));
			cu.setTel(c.getString(1));
			cu.setState(c.getInt(2));
		}
		c.close();
		return cu;
	}
	
	/**
	 * Returns a raw List of ConfUsers that, unlike the single-row getters, also fills name. The
	 * list is empty when the conference has no participants.
	 */
	public List getConfUsers(int confid){
		String sql = "select confid,tel,state,name from ConfUsers where confid="+confid ;
		List list = new ArrayList();
		Cursor c = super.execSql(sql);
		while(c.moveToNext()){
			ConfUsers cu = new ConfUsers();
			cu.setConfid(c.getInt(0));
			cu.setTel(c.getString(1));
			cu.setState(c.getInt(2));
			cu.setName(c.getString(3));
			list.add(cu);
		}
		c.close();
		return list;
	}
}
