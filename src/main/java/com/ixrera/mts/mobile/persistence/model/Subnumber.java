/*
 * Carries one sub-number record. It is either built empty and filled through setters, or read in
 * one step from a JSON row by the second constructor.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Subnumber extends AbstractBaseModel {
	/**
	 * The UID is fixed here, so adding a field later still lets instances serialized earlier be
	 * read back.
	 */
	private static final long serialVersionUID = 6708392206901449168L;
	private String id;
	private String subnub;
	private String name;
	
	private int cpg;
    private int clazz;
	private int service;
	private int seq_id;
	private String sublnub;
	private int dntype;

	/**
	 * Leaves every String field null and every int 0 until the setters run.
	 */
	public Subnumber() {
	}

	/**
	 * One row of the corpSubnumber reply, keyed as the Subnumber sync rows: ID, then p2 subnub,
	 * p3 name, p4 cpg, p5 clazz, p6 service, p7 seq_id, p8 sublnub, p9 dntype.
	 */
	public Subnumber(JSONObject obj) throws JSONException {
		// getString and getInt throw JSONException when a key is missing, so a row that lacks any
		// of the nine keys stops construction instead of giving a half-filled object.
		id = obj.getString("ID");
		subnub = obj.getString("p2");
		name = obj.getString("p3");
		// A value here that cannot be read as a number also throws.
		cpg = obj.getInt("p4");
		clazz = obj.getInt("p5");
		service = obj.getInt("p6");
		seq_id = obj.getInt("p7");
		sublnub = obj.getString("p8");
		dntype = obj.getInt("p9");
	}

	public int getCpg() {
		return cpg;
	}
	public void setCpg(int cpg) {
		this.cpg = cpg;
	}
	public int getClazz() {
		return clazz;
	}
	public void setClazz(int clazz) {
		this.clazz = clazz;
	}
	public int getService() {
		return service;
	}
	public void setService(int service) {
		this.service = service;
	}
	public int getSeq_id() {
		return seq_id;
	}
	public void setSeq_id(int seq_id) {
		this.seq_id = seq_id;
	}
	public String getSublnub() {
		return sublnub;
	}
	public void setSublnub(String sublnub) {
		this.sublnub = sublnub;
	}
	public int getDntype() {
		return dntype;
	}
	public void setDntype(int dntype) {
		this.dntype = dntype;
	}
	public String getSubnub() {
		return subnub;
	}
	public void setSubnub(String subnub) {
		this.subnub = subnub;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}


}
