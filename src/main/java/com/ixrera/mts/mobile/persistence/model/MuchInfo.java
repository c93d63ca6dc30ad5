/*
 * Persisted contact detail. The id is the TEXT primary key, so saving with a known id replaces
 * that row; pid and infoid are int columns, and info keeps its value as text.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 联系人的一条详细信息（号码等），btntype 1 为电话。
 */
public class MuchInfo extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private int corpid;
	private int bookid;
	private int pid;
	private int infoid;
	private String info;
	/**
	 * An int column, so the DAO reads a NULL stored here as 0.
	 */
	private int btntype;
	private String infotypename;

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

	public int getInfoid() {
		return infoid;
	}

	public void setInfoid(int infoid) {
		this.infoid = infoid;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getBtntype() {
		return btntype;
	}

	public void setBtntype(int btntype) {
		this.btntype = btntype;
	}

	public String getInfotypename() {
		return infotypename;
	}

	public void setInfotypename(String infotypename) {
		this.infotypename = infotypename;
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
