/*
 * Lists every Meeting row as a Meeting object.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.Meeting;

import java.util.ArrayList;

public class MeetingDao extends AbstractBaseDao<Meeting> {
	public ArrayList<Meeting> list(){
		// Sorted by meetingid. ctime and state are read as strings.
		String sql="select meetingid,mid,name,ctime,state from Meeting order by meetingid";
		ArrayList<Meeting> al=new ArrayList<Meeting>();
		Cursor c=super.execSql(sql);
		while (c.moveToNext()) {
			Meeting m=new Meeting();
			m.setMeetingid(c.getLong(0));
			m.setMid(c.getInt(1));
			m.setName(c.getString(2));
			m.setCtime(c.getString(3));
			m.setState(c.getString(4));
			al.add(m);
		}		
		c.close();
		
		return al;
		
	}
}
