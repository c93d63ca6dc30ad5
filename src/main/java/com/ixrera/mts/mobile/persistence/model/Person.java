/*
 * Represents one directory person: record id, book, pid, directory index, name, user id and phone,
 * plus the pinyin and upper-case pinyin of the name, computed once when built from JSON. The JSON
 * constructor derives the pinyin and two further values from raw fields. getOrigPid maps a pid
 * that was shifted by a configured increment back to its base value.
 */
package com.ixrera.mts.mobile.persistence.model;

import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.contact.HanziToPinyin;
import com.yiqiao.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Person extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private String id;
	private int corpid;
	private int bookid;
	private int pid;// PID
	private int dirid; // 名册索引
	private String name;
	private int userid;
	/**
	 * Starts empty rather than null and is never set by the JSON constructor, so callers can
	 * display it before setPhonenum is called.
	 */
	private String phonenum = "";

	private String pinyin; // 姓名对应的拼音
	private String pinyinupper; // 姓名对应的拼音 大写
	private String dirids;
	private int isMsPerson;//是否是多承人
	public Person() {

	}

	/**
	 * Keys ID and p2 to p6 are required; each get or getString throws JSONException when its key
	 * is missing.
	 */
	public Person(JSONObject jsonObj) throws JSONException {
		id = jsonObj.getString("ID");
		bookid = jsonObj.getInt("p2");
		pid = jsonObj.getInt("p3");
		name = jsonObj.getString("p4");
		pinyin = HanziToPinyin.getPinYin(name);
		// Upper-cased only when the conversion gave a value, so a null pinyin leaves both fields
		// null instead of throwing.
		pinyinupper = pinyin == null ? null : pinyin.toUpperCase();
		// A JSON null in p5 would make getInt throw, so it is checked first and turned into userid
		// 0.
		if (!JSONObject.NULL.equals(jsonObj.get("p5"))) {
			userid = jsonObj.getInt("p5");
		}else{
			userid=0;
		}
		// isMsPerson becomes 1 only when p6 is exactly "是". The string "null" or any other text
		// leaves it at the default 0.
		if(jsonObj.getString("p6")!=null && !"null".equals(jsonObj.getString("p6")) 
				&& jsonObj.getString("p6").equals("是")){
			isMsPerson=1;
		}
	}
	
	/**
	 * Subtracts the increment from pids strictly above it and returns all others unchanged. A pid
	 * equal to the increment stays as it is, while the increment plus 5 returns 5. The resource is
	 * read twice per call.
	 */
	public static int getOrigPid(int pid){
		if (pid > UIUtils.getInteger(R.integer.consumer_id_increment)) {
			return pid - UIUtils.getInteger(R.integer.consumer_id_increment);
		}else{
			return pid;
		}
	}
	
	public int getIsMsPerson() {
		return isMsPerson;
	}

	public void setIsMsPerson(int isMsPerson) {
		this.isMsPerson = isMsPerson;
	}

	public String getPinyin() {
		return this.pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyinupper() {
		return this.pinyinupper;
	}

	public void setPinyinupper(String pinyinupper) {
		this.pinyinupper = pinyinupper;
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
		id = theId;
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

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getDirids() {
		return dirids;
	}

	public void setDirids(String dirids) {
		this.dirids = dirids;
	}

}
