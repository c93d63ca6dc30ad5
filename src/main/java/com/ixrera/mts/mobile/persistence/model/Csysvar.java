/*
 * Pairs a corporation id and a string key var with an int value and a string value, so one setting
 * can carry either kind. No constructor or parsing is shown, so callers fill it through setters,
 * and getId returns null.
 */
package com.ixrera.mts.mobile.persistence.model;

public class Csysvar extends AbstractBaseModel {
	private int corpid;
	private String var;
	private int varvalue;
	private String charvalue;
	
	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public int getVarvalue() {
		return varvalue;
	}

	public void setVarvalue(int varvalue) {
		this.varvalue = varvalue;
	}

	public String getCharvalue() {
		return charvalue;
	}

	public void setCharvalue(String charvalue) {
		this.charvalue = charvalue;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}

}
