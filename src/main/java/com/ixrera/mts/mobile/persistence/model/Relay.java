/*
 * Pairs a corporation id with an lnub string, either read from JSON keys CORPID and LNUB (a
 * missing key throws JSONException) or set through setters. getId returns null and setId ignores
 * its argument.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Relay extends AbstractBaseModel {
	
	private int corpid;
	private String lnub;
	
	public Relay() {

	}
	
	public Relay(JSONObject jsonObj) throws JSONException {
		corpid = jsonObj.getInt("CORPID");
		lnub = jsonObj.getString("LNUB");
	}
	
	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getLnub() {
		return lnub;
	}

	public void setLnub(String lnub) {
		this.lnub = lnub;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}

	
}
