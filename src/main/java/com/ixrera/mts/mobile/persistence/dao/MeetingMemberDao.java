/*
 * Counts and lists the MeetingMember rows of one meeting. The meeting id goes into the SQL as a
 * number.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.MeetingMember;

import java.util.ArrayList;

public class MeetingMemberDao extends AbstractBaseDao<MeetingMember> {
	
	public long getCount(long meetingid){
		// count(*) always returns exactly one row, so moveToFirst needs no check, and a meeting
		// with no members gives 0.
		String sql="select count(*) as num from MeetingMember where meetingid = "+meetingid;
		Cursor cursor=execSql(sql);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	public ArrayList<MeetingMember> getMember(long meetingid){
		ArrayList<MeetingMember> al=new ArrayList<MeetingMember>();
		String sql="select meetingid,mid,name,phone from MeetingMember where meetingid = "+meetingid;
		Cursor cursor=super.execSql(sql);		
		while (cursor.moveToNext()) {
			MeetingMember mm=new MeetingMember();
			mm.setMeetingid(cursor.getLong(0));
			mm.setMid(cursor.getInt(1));
			mm.setName(cursor.getString(2));
			mm.setPhone(cursor.getString(3));
			al.add(mm);
		}				
		cursor.close();	
		return al;
	}
}
