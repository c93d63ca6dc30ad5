/*
 * Stores one group entry for a corporation: the hntid it belongs to, a remark and an int hint,
 * read from JSON keys p1 to p4 or set by hand. Unlike most models here, it keeps a real string id
 * through getId and setId.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Hntgrp extends AbstractBaseModel {
	private String id;
	private int corpid;
	private int hntid;
	private String remarks; // 短号备注
	private int hint;

	public Hntgrp() {

	}

	/**
	 * The id is not part of the JSON and stays null until setId is called; a missing p1 to p4
	 * throws JSONException.
	 */
	public Hntgrp(JSONObject jsonObj) throws JSONException {
		corpid = jsonObj.getInt("p1");
		hntid = jsonObj.getInt("p2");
		remarks = jsonObj.getString("p3");
		hint = jsonObj.getInt("p4");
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

	public int getHntid() {
		return hntid;
	}

	public void setHntid(int hntid) {
		this.hntid = hntid;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getHint() {
		return hint;
	}

	public void setHint(int hint) {
		this.hint = hint;
	}


}
