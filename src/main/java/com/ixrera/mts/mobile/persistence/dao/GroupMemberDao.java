/*
 * Reads and deletes GroupMember rows, which link a group id to a member name and phone.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDao extends AbstractBaseDao<GroupMember> {
	/**
	 * Returns every member of the group in cursor order, or an empty list.
	 */
	public List<GroupMember> getGroupMember(long groupid){
		String sql="select groupid,name,phone from GroupMember where groupid="+groupid;
		Cursor cursor=super.execSql(sql);
		List<GroupMember> datas=new ArrayList<GroupMember>();
		while (cursor.moveToNext()) {
			GroupMember gm=new GroupMember();
			gm.setGroupid(cursor.getLong(0));
			gm.setName(cursor.getString(1));
			gm.setPhone(cursor.getString(2));
			datas.add(gm);
		}
		
		cursor.close();		
		return datas;
	}
	
	/**
	 * Removes one phone from one group. The group id is bound as text.
	 */
	public void delGroupMember(String phone,long groupid){
		String sql="delete from GroupMember where phone = ? and groupid=?";
		super.execSql(sql, new Object[]{phone,String.valueOf(groupid)});
	}
	
	/**
	 * Deletes every member of the group at once.
	 */
	public void delGroupMember(long groupid){
		String sql="delete from GroupMember where groupid ="+groupid;
		super.execSql(sql, new Object[0]);
	}
}
