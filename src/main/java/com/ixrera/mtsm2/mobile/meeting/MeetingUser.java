/*
 * Plain holder for one cell; rows built from ConfUsers copy tel, name and state.
 */
package com.ixrera.mtsm2.mobile.meeting;

import com.ixrera.mts.mobile.persistence.model.ConfUsers;

/**
 * 会议成员条里的一格：type 0 是成员（自己或会议成员），1 是“添加”格。
 */
public class MeetingUser {
	private String tel;
	private String name;
	private int type;
	private int state;

	public MeetingUser() {
	}

	/**
	 * type keeps its default of 0, so every cell built here is a member cell, not the add cell.
	 */
	public MeetingUser(ConfUsers user) {
		this.tel = user.getTel();
		this.name = user.getName();
		this.state = user.getState();
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}
}
