package com.ixrera.mts.mobile.persistence.model;

/**
 * 会议成员。
 */
public class MeetingMember extends AbstractBaseModel {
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
}
