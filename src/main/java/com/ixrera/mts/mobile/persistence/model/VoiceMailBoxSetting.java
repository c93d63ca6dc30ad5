/*
 * Holds one voice-mailbox schedule entry, a string id with act, day and time, storing each value
 * exactly as given.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 语音信箱定时设置：day 是星期掩码，act 1 为开启，time 形如 "07:05"。
 */
public class VoiceMailBoxSetting extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private int act;
	private int day;
	private String time;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		// Any int is accepted; no bits are masked off and the time text is not parsed either.
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String theId) {
		this.id = theId;
	}
}
