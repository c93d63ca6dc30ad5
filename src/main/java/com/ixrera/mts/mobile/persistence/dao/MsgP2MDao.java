/*
 * Reads and deletes rows of the MsgP2M table. Deletes target a conversation by ttype and tid,
 * optionally narrowed to one createms. The list reads select by mid and map eleven columns by
 * position into MsgP2M fields. getList returns the newest 20 rows for a mid, and getMoreList
 * fetches the 20 rows before a given createms. Calling getList first and then getMoreList with the
 * oldest row's createms walks back through the history.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.MsgP2M;

import java.util.ArrayList;
import java.util.List;

public class MsgP2MDao extends AbstractBaseDao<MsgP2M> {

	public void deleteP2M(long createms, int ttype, String tid) {
		super.delete(
				"ttype=? and tid=? and createms=?",
				new String[] { ttype + "", tid,
						createms + "" });
	}
	/**
	 * Without a createms, this removes every row for the ttype and tid pair.
	 */
	public void deleteP2M(int ttype, String tid) {
		super.delete(
				"ttype=? and tid=? ",
				new String[] { ttype + "", tid});
	}
	public List<MsgP2M> getMoreList(int mid,  long createms) {
		List<MsgP2M> list = new ArrayList<>();

		// The test on createms is strict: with createms 5000, a row at exactly 5000 is excluded
		// and only older rows come back.
		String sql = 
				"select mid,confid,msgid,ttype,flag,stime,msgtype,fpath ,createms,message,tid from MsgP2M "
						+ "where mid=? and createms <? "
						+ "order by createms desc  limit 0,20 ";
		Cursor cursor = super.execSql(sql, new String[] { mid + "",  createms + "" });
		while (cursor.moveToNext()) {
			MsgP2M entity = new MsgP2M();
			// Indices follow the order of the select list, so adding or reordering columns in the
			// query means shifting every index below.
			entity.mid = cursor.getInt(0);
			entity.confid = cursor.getInt(1);
			entity.msgid = cursor.getInt(2);
			entity.ttype = cursor.getInt(3);
			entity.flag = cursor.getInt(4);
			entity.stime = cursor.getString(5);
			entity.msgtype = cursor.getInt(6);
			entity.fpath = cursor.getString(7);
			entity.createms = cursor.getLong(8);
			entity.message = cursor.getString(9);
			entity.tid = cursor.getString(10);
			list.add(entity);
		}

		cursor.close();
		return list;
	}


	public List<MsgP2M> getList(int mid) {
		List<MsgP2M> list = new ArrayList<>();
		
		// There is no page argument and the offset is fixed at 0, so only the newest 20 rows for
		// the mid are ever returned.
		String sql = 
				"select mid,confid,msgid,ttype,flag,stime,msgtype,fpath ,createms,message,tid from MsgP2M "
						+ "where mid=? "
						+ "order by createms desc  limit 0 ,20 ";
		Cursor cursor = super.execSql(sql, new String[] { mid + ""});
		while (cursor.moveToNext()) {
			MsgP2M entity = new MsgP2M();
			entity.mid = cursor.getInt(0);
			entity.confid = cursor.getInt(1);
			entity.msgid = cursor.getInt(2);
			entity.ttype = cursor.getInt(3);
			entity.flag = cursor.getInt(4);
			entity.stime = cursor.getString(5);
			entity.msgtype = cursor.getInt(6);
			entity.fpath = cursor.getString(7);
			entity.createms = cursor.getLong(8);
			entity.message = cursor.getString(9);
			entity.tid = cursor.getString(10);
			list.add(entity);
		}
		
		cursor.close();
		return list;
	}

	public MsgP2M getMsgP2M(int msgid) {
		MsgP2M result = null;
		String sql = "select mid,confid,msgid,ttype,flag,stime,msgtype,fpath ,createms,message from MsgP2M"
				+ " where msgid=" + msgid;
		Cursor cursor = super.execSql(sql, new String[] {});
		cursor.moveToNext();

		cursor.close();

		return result;
	}

}
