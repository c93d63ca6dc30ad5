/*
 * Persisted contact info row with no id: getId returns null and setId ignores its argument, so the
 * table has no ID column and every saveOrUpdate inserts a new row.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 联系人信息行：infoid -100000 的行存姓名，-99999 的行存 USERID，其余存号码。
 */
public class Contact extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private int pid;
	private int infoid;
	private String info;
	private String pinyin;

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
