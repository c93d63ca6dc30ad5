/*
 * Holds a contact's pinyin fields, its corp id and the p1 to p4 values read from a JSON object;
 * getInfoKey joins p2 and p1 into one key.
 */
package com.ixrera.mts.mobile.contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo {
	private String pinyin;//联系人姓名拼音
	private String pinyinupper;//联系人名和拼音缩写
	private int corpid;
	private Integer p1;
	private Integer p2;
	private Integer p3;
	private String p4;


	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	public String getPinyinupper() {
		return pinyinupper;
	}

	public void setPinyinupper(String pinyinupper) {
		this.pinyinupper = pinyinupper;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public Integer getP1() {
		return p1;
	}

	public void setP1(Integer p1) {
		this.p1 = p1;
	}

	public Integer getP2() {
		return p2;
	}

	public void setP2(Integer p2) {
		this.p2 = p2;
	}

	public Integer getP3() {
		return p3;
	}

	public void setP3(Integer p3) {
		this.p3 = p3;
	}

	public String getP4() {
		return p4;
	}

	public void setP4(String p4) {
		this.p4 = p4;
	}

	public String getInfoKey() {
		return this.getP2()+"@"+this.getP1();
	}
	
	public PersonInfo() {
		super();
	}

	public PersonInfo(JSONObject jsonObj) throws JSONException {
		super();
		// p1 is optional, but p2, p3 and p4 are read with getInt or getString, which throw
		// JSONException when the key is missing.
		if (jsonObj.has("p1")) {
			this.setP1(jsonObj.getInt("p1"));
		}
		this.setP2(jsonObj.getInt("p2"));
		this.setP3(jsonObj.getInt("p3"));
		this.setP4(jsonObj.getString("p4"));
	}
	
	public PersonInfo(int corpid,JSONObject jsonObj) throws JSONException {
		super();
		// Same parsing as the single-argument constructor, with the corp id set first.
		this.setCorpid(corpid);
		if (jsonObj.has("p1")) {
			this.setP1(jsonObj.getInt("p1"));
		}
		this.setP2(jsonObj.getInt("p2"));
		this.setP3(jsonObj.getInt("p3"));
		this.setP4(jsonObj.getString("p4"));
	}
}
