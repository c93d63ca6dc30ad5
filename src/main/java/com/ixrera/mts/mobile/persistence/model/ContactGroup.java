/*
 * Persisted contact group. getId is null, so the DAO's saveOrUpdate inserts every time, and saving
 * the same gid twice stores two rows.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 联系人分组。
 */
public class ContactGroup extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private int gid;
	private String name;
	private int corpid;
	private int userid;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}
}
