package com.ixrera.mtsm2.mobile.ui;

/** A row of the dial pad's list: a call record (callR) or a contact matching the digits. */
public class CallLogItem {
	private String Dn;
	private String Name;
	private String Ctime;
	private int Ctype;
	/**
	 * Tells the two kinds of row apart: true for a call record, false for a contact match.
	 */
	private boolean callR;

	public String getDn() {
		return Dn;
	}

	public void setDn(String dn) {
		Dn = dn;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCtime() {
		return Ctime;
	}

	public void setCtime(String ctime) {
		Ctime = ctime;
	}

	public int getCtype() {
		return Ctype;
	}

	public void setCtype(int ctype) {
		Ctype = ctype;
	}

	public boolean isCallR() {
		return callR;
	}

	public void setCallR(boolean callR) {
		this.callR = callR;
	}
}
