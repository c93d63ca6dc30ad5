/*
 * Stores one-to-one conversation messages in the MsgP2P table, where a conversation is keyed by
 * ttype and tid. Deletes remove either one message, matched by its createms, or the whole
 * conversation. Reads return the newest single message, an offset-paged list, a list older than a
 * timestamp, or one row by msgid. Each read maps the same 17 selected columns by position into
 * MsgP2P setters. The list queries keep only rows whose ridx is 0, while getLastMsg and getMsgP2P
 * apply no ridx filter, and every read closes its cursor before returning.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;

import java.util.ArrayList;
import java.util.List;

public class MsgP2PDao extends AbstractBaseDao<MsgP2P> {

	public MsgP2PDao() {
		super();
	}

	/**
	 * Passes the given SqliteHelper to the base class, as an alternative to the no-argument
	 * constructor.
	 */
	public MsgP2PDao(SqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}
	
	/**
	 * 删除MsgP2P
	 * @param createms 时间戳
	 * @param ttype
	 * @param tid
	 */
	public void deleteP2P(long createms, int ttype, String tid) {
		// Numbers are sent as string bind arguments, and all three conditions must hold, so a
		// createms that differs by even one millisecond deletes nothing.
		super.delete(
				"ttype=? and tid=? and createms=?",
				new String[] { ttype + "", tid,
						createms + "" });
	}
	
	/**
	 * 删除某一个ttype 和tid的相关的会话
	 * @param ttype
	 * @param tid
	 */
	public void deleteP2P(int ttype, String tid) {
		// Removes every message of the conversation, regardless of createms or ridx.
		super.delete(
				"ttype=? and tid=? ",
				new String[] { ttype + "", tid});
	}

	/**
	 * 根据ttype和tid，取出最新的一条消息记录
	 * @param ttype
	 * @param tid
	 * @return
	 */
	public MsgP2P getLastMsg(int ttype, String tid) {
		MsgP2P result = null;
		// Sorting by createms descending with limit 0,1 keeps only the newest row; if no row
		// matches, the result stays null.
		String sql = "select mid,msgid,ridx,tid,ttype,calltype,message,flag,"
				+ "callid,numberl,numberr,stime,dur,msgtype,fpath ,createms,fee from MsgP2P where "
				+ "ttype=? and tid=? order by createms desc  limit 0,1 ";
		Cursor cursor = super.execSql(sql, new String[] { ttype + "", tid });
		if(cursor.moveToNext()){
			result = new MsgP2P();
			// Column indices 0 to 16 follow the select list, so changing that list requires
			// renumbering every getter below.
			result.setMid(cursor.getInt(0));
			result.setMsgid(cursor.getString(1));
			result.setRidx(cursor.getInt(2));
			result.setTid(cursor.getString(3));
			result.setTtype(cursor.getInt(4));
			result.setCalltype(cursor.getInt(5));
			result.setMessage(cursor.getString(6));
			result.setFlag(cursor.getInt(7));
			result.setCallid(cursor.getInt(8));
			result.setNumberl(cursor.getString(9));
			result.setNumberr(cursor.getString(10));
			result.setStime(cursor.getString(11));
			result.setDur(cursor.getInt(12));
			result.setMsgtype(cursor.getInt(13));
			result.setFpath(cursor.getString(14));
			result.setCreatems(cursor.getLong(15));
			result.setFee(cursor.getDouble(16));
		}
		
		cursor.close();
		return result;
	}
	

	/**
	 * 加载记录
	 * @param ttype
	 * @param tid
	 * @param createms
	 * @return
	 */
	public List<MsgP2P> getMoreList(int ttype, String tid,  long createms) {
		List<MsgP2P> list = new ArrayList<>();

		// The ridx=0 condition leaves rows with any other ridx out of paging. The createms test is
		// strict, so passing the oldest loaded createms, for example 1000, returns up to 20 rows
		// below 1000, newest first.
		String sql = 
				"select mid,msgid,ridx,tid,ttype,calltype,message,flag,"
				+ "callid,numberl,numberr,stime,dur,msgtype,fpath ,createms,fee from MsgP2P "
						+ "where ttype=? and tid=? and ridx=0 and createms <? "
						+ "order by createms desc  limit 0,20 ";
		Cursor cursor = super.execSql(sql, new String[] { ttype + "", tid,
				createms +"" });
		while (cursor.moveToNext()) {
			MsgP2P entity = new MsgP2P();
			entity.setMid(cursor.getInt(0));
			entity.setMsgid(cursor.getString(1));
			entity.setRidx(cursor.getInt(2));
			entity.setTid(cursor.getString(3));
			entity.setTtype(cursor.getInt(4));
			entity.setCalltype(cursor.getInt(5));
			entity.setMessage(cursor.getString(6));
			entity.setFlag(cursor.getInt(7));
			entity.setCallid(cursor.getInt(8));
			entity.setNumberl(cursor.getString(9));
			entity.setNumberr(cursor.getString(10));
			entity.setStime(cursor.getString(11));
			entity.setDur(cursor.getInt(12));
			entity.setMsgtype(cursor.getInt(13));
			entity.setFpath(cursor.getString(14));
			entity.setCreatems(cursor.getLong(15));
			entity.setFee(cursor.getDouble(16));
			
			list.add(entity);
		}

		cursor.close();
		return list;
	}


	/**
	 * 加载记录
	 * @param ttype
	 * @param tid
	 * @param page
	 * @return
	 */
	public List<MsgP2P> getList(int ttype, String tid, int page) {
		List<MsgP2P> list = new ArrayList<>();
		// Pages are 1-based with 20 rows each: page 2 gives offset 20, so the query reads rows 21
		// to 40 of the newest-first order.
		int start = (page - 1) * 20;
		String sql = "select mid,msgid,ridx,tid,ttype,calltype,message,flag,"
				+ "callid,numberl,numberr,stime,dur,msgtype,fpath,createms,fee from MsgP2P where "
				+ "ttype=? and tid=? and ridx=0 order by createms desc  limit "
				+ start + ",20 ";
		Cursor cursor = super.execSql(sql, new String[] { ttype + "", tid });
		while (cursor.moveToNext()) {
			MsgP2P entity = new MsgP2P();
			entity.setMid(cursor.getInt(0));
			entity.setMsgid(cursor.getString(1));
			entity.setRidx(cursor.getInt(2));
			entity.setTid(cursor.getString(3));
			entity.setTtype(cursor.getInt(4));
			entity.setCalltype(cursor.getInt(5));
			entity.setMessage(cursor.getString(6));
			entity.setFlag(cursor.getInt(7));
			entity.setCallid(cursor.getInt(8));
			entity.setNumberl(cursor.getString(9));
			entity.setNumberr(cursor.getString(10));
			entity.setStime(cursor.getString(11));
			entity.setDur(cursor.getInt(12));
			entity.setMsgtype(cursor.getInt(13));
			entity.setFpath(cursor.getString(14));
			entity.setCreatems(cursor.getLong(15));
			entity.setFee(cursor.getDouble(16));
			list.add(entity);
		}

		cursor.close();
		return list;
	}

	/**
	 * 根据msgid取出MsgP2P
	 * @param msgid
	 * @return
	 */
	public MsgP2P getMsgP2P(int msgid) {
		MsgP2P result = null;
		// The int msgid is concatenated into the SQL rather than bound, and a missing row leaves
		// the result null.
		String sql = "select  mid,msgid,ridx,tid,ttype,calltype,message,flag,"
				+ "callid,numberl,numberr,stime,dur,msgtype,fpath ,createms,fee from Msgp2p"
				+ " where msgid = " + msgid;
		Cursor cursor = super.execSql(sql, new String[] {});
		// If several rows share the msgid, only the first one SQLite returns is mapped.
		if (cursor.moveToNext()) {
			result = new MsgP2P();
			result.setMid(cursor.getInt(0));
			result.setMsgid(cursor.getString(1));
			result.setRidx(cursor.getInt(2));
			result.setTid(cursor.getString(3));
			result.setTtype(cursor.getInt(4));
			result.setCalltype(cursor.getInt(5));
			result.setMessage(cursor.getString(6));
			result.setFlag(cursor.getInt(7));
			result.setCallid(cursor.getInt(8));
			result.setNumberl(cursor.getString(9));
			result.setNumberr(cursor.getString(10));
			result.setStime(cursor.getString(11));
			result.setDur(cursor.getInt(12));
			result.setMsgtype(cursor.getInt(13));
			result.setFpath(cursor.getString(14));
			result.setCreatems(cursor.getLong(15));
			result.setFee(cursor.getDouble(16));

		}

		cursor.close();

		return result;
	}

}
