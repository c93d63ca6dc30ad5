/*
 * Persisted sync mark with a table name, a corp id and two long counters stored as INTEGER. getId
 * is null, so saveOrUpdate always inserts, which on its own would add a second row for the same
 * corp and table.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 同步标志：每个企业每张表一行。
 */
public class SychMark extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String tname;
	private int corpid;
	private long nid;
	private long sid;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public long getNid() {
		return nid;
	}

	public void setNid(long nid) {
		this.nid = nid;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}
}
