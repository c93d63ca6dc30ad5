/*
 * Persisted meeting member that also acts as text. Every CharSequence method rebuilds toString, so
 * the text always reflects the current phone and name.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 会议成员。作为文字是"电话:姓名"，即会议成员列表(CharSequence)的格式。
 */
public class MeetingMember extends AbstractBaseModel implements CharSequence {
	private static final long serialVersionUID = 1L;
	private long meetingid;
	private int mid;
	private String name;
	private String phone;

	public long getMeetingid() {
		return meetingid;
	}

	public void setMeetingid(long meetingid) {
		this.meetingid = meetingid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}

	@Override
	public int length() {
		// The string is rebuilt on each call, so an index taken from it stays valid only while
		// phone and name are unchanged.
		return toString().length();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}

	@Override
	public String toString() {
		// Phone "8001" and name "Desk" give "8001:Desk", of length 9; a null name prints as
		// "8001:null".
		return phone + ":" + name;
	}
}
