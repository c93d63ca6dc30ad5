/*
 * Persisted member of a personal group, carrying that group's groupid. getId is null, so
 * saveOrUpdate always inserts.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 个人分组成员。
 */
public class GroupMember extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private long groupid;
	private String name;
	private String phone;

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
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
