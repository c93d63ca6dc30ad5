/*
 * Carries person fields together with an info string and its count. Unlike Person, it does not
 * extend AbstractBaseModel and has no id. It keeps the multi-person flag as a boolean rather than
 * Person's 0 or 1 int, so copying from a Person needs a test such as getIsMsPerson() == 1.
 */
package com.ixrera.mts.mobile.persistence.model;

public class PersonInfo {
   /*
    选择人员 pid bookid  info
    */

	private int pid;
	
	private int bookid;
	
	private int corpid;
		
	private String name;
	
	private int userid;
	
	private String pinyin; // 姓名对应的拼音
	
	/**
	 * Set independently of info through setInfocnt, and nothing here keeps the two in step, so
	 * callers update both together.
	 */
	private int infocnt;
	
	private String info;
	
	private int dirid;
	
	private boolean isMsPerson;

	/**
	 * Named with "is" in the bean style for booleans, with setMsPerson as its pair.
	 */
	public boolean isMsPerson() {
		return isMsPerson;
	}

	public void setMsPerson(boolean isMsPerson) {
		this.isMsPerson = isMsPerson;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDirid() {
		return dirid;
	}

	public void setDirid(int dirid) {
		this.dirid = dirid;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getInfocnt() {
		return infocnt;
	}

	public void setInfocnt(int infocnt) {
		this.infocnt = infocnt;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}


}
