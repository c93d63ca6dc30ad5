/*
 * Lists, fetches and deletes Group1 rows, each made of a group id, a name and a pinyin value.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.Group1;

import java.util.ArrayList;
import java.util.List;

public class Group1Dao extends AbstractBaseDao<Group1> {
	public List<Group1> listGroup(){
		// Groups come back sorted by their pinyin column.
		String sql="select groupid,name,pinyin from Group1 order by pinyin ";
		Cursor cursor=super.execSql(sql);
		List<Group1> datas=new ArrayList<Group1>();
		while (cursor.moveToNext()) {
			Group1 g=new Group1();
			g.setGroupid(cursor.getLong(0));
			g.setName(cursor.getString(1));
			g.setPinyin(cursor.getString(2));
			datas.add(g);
		}
		
		cursor.close();		
		return datas;
	}
	/**
	 * 获得组信息
	 */
	public Group1 getGroup(long groupid) {
		// The id goes into the SQL as a number. Returns the first match, or null when no group has
		// this id.
		String sql="select groupid,name,pinyin from Group1 where groupid = "+groupid;
		Cursor cursor=super.execSql(sql);
		Group1 group=null;
		if (cursor.moveToNext()) {
			group=new Group1();		
			group.setGroupid(cursor.getLong(0));
			group.setName(cursor.getString(1));
			group.setPinyin(cursor.getString(2));
		}		
		cursor.close();		
		return group;
	}
	public void delGroup(long groupid){
		// Deletes only the Group1 row. GroupMemberDao.delGroupMember(groupid) is the method that
		// removes that group's members.
		String sql="delete from Group1 where groupid="+groupid;
		super.execSql(sql, new Object[0]);
	}
}
