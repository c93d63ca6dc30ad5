/*
 * Holds a sub-number's number, name and type, copied once from a persistence Subnumber.
 * SubnumberUI uses the type to decide whether a row can be dialled.
 */
package com.ixrera.mts.mobile.pbx;

public class SubnumberItem {
	private String subnub;
	private String name;
	/**
	 * SubnumberUI dials a row only when this is 1 or 32.
	 */
	private int dntype;

	/**
	 * Copies all three values at construction; a null argument throws NullPointerException.
	 */
	public SubnumberItem(com.ixrera.mts.mobile.persistence.model.Subnumber subnumber) {
		this.setSubnub(subnumber.getSubnub());
		this.setName(subnumber.getName());
		this.setDntype(subnumber.getDntype());
	}

	public String getSubnub() {
		return subnub;
	}

	public int getDntype() {
		return dntype;
	}

	public void setDntype(int dntype) {
		this.dntype = dntype;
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

}
