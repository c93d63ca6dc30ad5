/*
 * Records one line entry under a hntid for a corporation, with its subnub short number, filled
 * from JSON keys p1 to p3 or through setters. getId and setId store and return the id field.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Hntlin extends AbstractBaseModel {

	private String id;// 专线流水号
	private int corpid;
	private int hntid;// 酒店流水号
	private String subnub;// 专线短号

	public Hntlin() {

	}

	/**
	 * The id is absent from the JSON, so objects built here report a null id until setId assigns
	 * one. A missing p1, p2 or p3 throws JSONException.
	 */
	public Hntlin(JSONObject jsonObj) throws JSONException {
		corpid = jsonObj.getInt("p1");
		hntid = jsonObj.getInt("p2");
		subnub = jsonObj.getString("p3");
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

	public String getSubnub() {
		return subnub;
	}

	public void setSubnub(String subnub) {
		this.subnub = subnub;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String theId) {
		id = theId;
	}

}
