/*
 * Persisted link between a contact pid and a directory dirid within a corp and book. The string id
 * is the primary key, so saving an existing id replaces the link.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 联系人与目录的关联。
 */
public class PersonLink extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private int corpid;
	private int bookid;
	private int pid;
	private int dirid;

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getDirid() {
		return dirid;
	}

	public void setDirid(int dirid) {
		this.dirid = dirid;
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
