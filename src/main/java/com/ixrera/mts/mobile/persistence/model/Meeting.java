/*
 * Persisted meeting. meetingid (long) and mid (int) are plain columns, while ctime and state stay
 * as text; getId is null, so each saveOrUpdate inserts.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 会议。
 */
public class Meeting extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private long meetingid;
	private int mid;
	private String name;
	private String ctime;
	private String state;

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

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}
}
