/*
 * Persisted directory row. The id is the TEXT primary key, so saveOrUpdate replaces a row that has
 * the same id, and the other fields become INTEGER or TEXT columns.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 通讯录目录（部门）。idindex 是逗号包围的上级目录路径，例如 ",0,1,5,"。
 */
public class BookDir extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private int corpid;
	private int bookid;
	private int parentid;
	private int dirid;
	private String name;
	/**
	 * The wrapping commas let a whole id be found by substring: ",0,1,5," contains ",5," but not
	 * ",15,".
	 */
	private String idindex;
	private int seq;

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

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public int getDirid() {
		return dirid;
	}

	public void setDirid(int dirid) {
		this.dirid = dirid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdindex() {
		return idindex;
	}

	public void setIdindex(String idindex) {
		this.idindex = idindex;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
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
