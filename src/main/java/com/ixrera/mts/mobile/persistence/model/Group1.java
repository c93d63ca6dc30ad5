/*
 * Persisted personal group. groupid is a long stored as INTEGER, and because getId is null, every
 * save adds a row.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 个人分组。
 */
public class Group1 extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private long groupid;
	private String name;
	private String pinyin;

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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}
}
