/*
 * Plain holder for one group row, with the same four fields as the ContactGroup model: group id,
 * name, corp id and user id.
 */
package com.ixrera.mts.mobile.contacts;

/**
 * 分组列表的一行，取自ContactGroup
 */
public class GroupListItem {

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
}
