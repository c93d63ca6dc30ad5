/*
 * Holds the dnh and addstr strings for one corporation, read from JSON keys p1 and p2 or set field
 * by field. getId returns null and setId drops its argument.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CrDhcnv extends AbstractBaseModel {
	
	private String id;
	private int corpid;
	private String dnh;
	private String addstr;
	

	public CrDhcnv() {

	}

	/**
	 * Only p1 and p2 are read. corpid stays 0 and must be set separately, and a missing key throws
	 * JSONException.
	 */
	public CrDhcnv(JSONObject jsonObj) throws JSONException {
		dnh = jsonObj.getString("p1");
		addstr = jsonObj.getString("p2");
	}
	
	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getDnh() {
		return dnh;
	}

	public void setDnh(String dnh) {
		this.dnh = dnh;
	}

	public String getAddstr() {
		return addstr;
	}

	public void setAddstr(String addstr) {
		this.addstr = addstr;
	}
}
