/*
 * Lists the contacts, with name and tel, attached to one timer-callback group in TimerCallUsers,
 * returning a raw list of TimerCallUsers in cursor order that is empty when the group has no rows.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.TimerCallUsers;

import java.util.ArrayList;
import java.util.List;

/**定时回叫联系人管理
 * 定时回叫主要是管理用户定制的定时回叫规则
 */
public class TimerCallUsersDao extends AbstractBaseDao<TimerCallUsers> {
	public List getByGrpid(int grpid){
		List datas = new ArrayList();
		String sql = "select mid,grpid,name,tel from TimerCallUsers where grpid="+grpid;
		Cursor cursor = super.execSql(sql);
		while(cursor.moveToNext()){
			TimerCallUsers user = new TimerCallUsers();
			user.setMid(cursor.getInt(0));
			user.setGrpid(cursor.getInt(1));
			user.setName(cursor.getString(2));
			user.setTel(cursor.getString(3));
			datas.add(user);
		}
		return datas;
	}
	
	
}
