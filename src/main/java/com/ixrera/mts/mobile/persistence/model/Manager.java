/*
 * Persisted manager row holding only an id, which is the TEXT primary key, and an int corpid.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 企业管理员。
 */
public class Manager extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private int corpid;

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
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
