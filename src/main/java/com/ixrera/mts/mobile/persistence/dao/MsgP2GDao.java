/*
 * Reads and deletes group message rows of the MsgP2G table for one conversation, identified by
 * ttype plus a tid matched against the grpid column. Both list queries return at most 20 rows,
 * newest first. getList pages by offset, while getMoreList continues backwards from a createms
 * timestamp. Each read closes its cursor after copying the rows.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.MsgP2G;

import java.util.ArrayList;
import java.util.List;

public class MsgP2GDao extends AbstractBaseDao<MsgP2G> {

	/**
	 * The tid argument is compared with the grpid column, and a row is removed only when ttype,
	 * grpid and the exact createms all match.
	 */
	public void deleteP2G(long createms, int ttype, String tid) {
		super.delete(
				"ttype=? and grpid=? and createms=?",
				new String[] { ttype + "", tid,
						createms + "" });
	}
	
	
	public List<MsgP2G> getMoreList(int ttype, String tid,  long createms) {
		List<MsgP2G> list = new ArrayList<>();

		// Passing the createms of the oldest row already shown returns up to 20 strictly older
		// rows, so rows with that exact timestamp are not returned.
		String sql = 
				"select mid,grpid,msgid,ttype,flag,stime,msgtype,fpath ,createms,message from MsgP2G "
						+ "where ttype=? and grpid=? and createms <? "
						+ "order by createms desc  limit 0,20 ";
		Cursor cursor = super.execSql(sql, new String[] { ttype + "", tid,
				createms +"" });
		while (cursor.moveToNext()) {
			MsgP2G entity = new MsgP2G();
			entity.mid = cursor.getInt(0);
			entity.grpid = cursor.getInt(1);
			entity.msgid = cursor.getInt(2);
			entity.createms = cursor.getLong(8);
			entity.message = cursor.getString(9);
			
			list.add(entity);
		}

		cursor.close();
		return list;
	}


	public List<MsgP2G> getList(int ttype, String tid, int page) {
		List<MsgP2G> list = new ArrayList<>();
		// Page numbers start at 1: page 1 gives offset 0 and page 3 gives offset 40.
		int start = (page - 1) * 20;
		String sql = "select mid,grpid,msgid,ttype,flag,stime,msgtype,fpath ,createms,message from MsgP2G where "
				+ "ttype=? and grpid=? order by createms desc  limit "
				+ start + ",20 ";
		Cursor cursor = super.execSql(sql, new String[] { ttype + "", tid });
		while (cursor.moveToNext()) {
			MsgP2G entity = new MsgP2G();
			entity.mid = cursor.getInt(0);
			entity.grpid = cursor.getInt(1);
			entity.msgid = cursor.getInt(2);
			entity.createms = cursor.getLong(8);
			entity.message = cursor.getString(9);
			list.add(entity);
		}

		cursor.close();
		return list;
	}

	public MsgP2G getMsgP2G(int msgid) {
		MsgP2G result = null;
		String sql = "select  mid,msgid,ridx,ttype,calltype,message,flag,callid,numberl,numberr,stime,dur,msgtype,fpath ,createms,fee from Msgp2p"
				+ " where msgid = " + msgid;
		Cursor cursor = super.execSql(sql, new String[] {});
		cursor.moveToNext();

		cursor.close();

		return result;
	}
	
}
