/*
 * Stores a key string and a var string for one corpid, next to public string constants whose
 * values spell their own names.
 */
package com.ixrera.mts.mobile.persistence.model;

@SuppressWarnings("serial")
public class SychKey extends AbstractBaseModel {
	
	public static final String BOOKDIR = "BOOKDIR"; //通讯录
	public static final String PERSON = "PERSON"; //个人信息
	public static final String INFOTYPE = "INFOTYPE"; //信息类型
	public static final String HNTGRP = "HNTGRP"; //群组
	/**
	 * HNTLIN through PERSONLINK each equal their own name, like the constants above, so comparing
	 * a stored key with a constant is plain string equality.
	 */
	public static final String HNTLIN = "HNTLIN";
	public static final String RELAY = "RELAY";
	public static final String CORPCONTACT = "CORPCONTACT";
	public static final String MANAGER = "MANAGER"; 
	public static final String CRDHCNV = "CRDHCNV"; 
	public static final String SUBNUMBER = "SUBNUMBER";
	public static final String MUCHINFO = "MUCHINFO";
	public static final String PERSONLINK = "PERSONLINK"; 
	
	/**
	 * id is a String, separate from the int corpid, and nothing here stops several records from
	 * sharing one corpid.
	 */
	private String id;
	private int corpid;
	private String var;
	private String key;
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
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
