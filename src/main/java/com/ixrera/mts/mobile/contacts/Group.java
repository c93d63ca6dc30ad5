/*
 * Holds a contact group read from one JSON row; the constructor fills every field from the keys
 * ID, NAME, CORPID and USERID and throws JSONException when any of them is missing or of the wrong
 * type.
 */
package com.ixrera.mts.mobile.contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class Group {

	/**
	 * 由JSON构造分组
	 * @param obj
	 * @throws JSONException
	 */
	public Group(JSONObject obj) throws JSONException{
		setGid(obj.getInt("ID"));
		setName(obj.getString("NAME"));
		setCorpid(obj.getInt("CORPID"));
		setUserid(obj.getInt("USERID"));
	}
	
	private int gid;
	
	/**
	 * 分组名
	 */
	private String name;
	
	private int corpid;
	
	private int userid;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	
}
