/*
 * Loads timer-callback rules from TimerCall and maps the eight selected columns into TimerCall
 * objects by position. getByMid returns every rule of one mid, and getByGrpid returns the first
 * rule with a given grpid. The list from getByMid is raw, holds TimerCall objects and is empty
 * when nothing matches.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.TimerCall;

import java.util.ArrayList;
import java.util.List;

/**定时回叫主数据管理
 * 定时回叫主要是管理用户定制的定时回叫规则
 */
public class TimerCallDao extends AbstractBaseDao<TimerCall> {
	public List getByMid(int mid){
		List datas = new ArrayList();
		// "grpid desc" puts the highest group id first, so grpids 1, 5 and 3 come back as 5, 3, 1.
		String sql = "select mid,grpid,type,ctime,stime,content,voice,memgrp from TimerCall where mid="+mid+" order by grpid desc";
		Cursor cursor = super.execSql(sql);
		while(cursor.moveToNext()){
			TimerCall tc = new TimerCall();
			tc.setMid(cursor.getInt(0));
			tc.setGrpid(cursor.getInt(1));
			tc.setType(cursor.getInt(2));
			tc.setCtime(cursor.getString(3));
			tc.setStime(cursor.getString(4));
			tc.setContent(cursor.getString(5));
			tc.setVoice(cursor.getString(6));
			tc.setMemgrp(cursor.getString(7));
			datas.add(tc);
		}
		return datas;
	}
	public TimerCall getByGrpid(int grpid){
		TimerCall timercall = null;
		String sql = "select mid,grpid,type,ctime,stime,content,voice,memgrp from TimerCall where grpid="+grpid;
		Cursor cursor = super.execSql(sql);
		// Only the first matching row is mapped; with no match the method returns null.
		if(cursor.moveToNext()){
			timercall = new TimerCall();
			timercall.setMid(cursor.getInt(0));
			timercall.setGrpid(cursor.getInt(1));
			timercall.setType(cursor.getInt(2));
			timercall.setCtime(cursor.getString(3));
			timercall.setStime(cursor.getString(4));
			timercall.setContent(cursor.getString(5));
			timercall.setVoice(cursor.getString(6));
			timercall.setMemgrp(cursor.getString(7));
		}
		return timercall;
	}
	
}
