/*
 * Holds one contact for a timed callback: a name, a phone number and two integer keys, mid and
 * grpid, kept as set with no checks.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 定时回叫的联系人。
 */
public class TimerCallUsers extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private int mid;
	private int grpid;
	private String name;
	private String tel;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getGrpid() {
		return grpid;
	}

	public void setGrpid(int grpid) {
		this.grpid = grpid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String getId() {
		// There is no id of its own here, so getId always returns null and setId below discards
		// its argument.
		return null;
	}

	@Override
	public void setId(String theId) {
	}
}
