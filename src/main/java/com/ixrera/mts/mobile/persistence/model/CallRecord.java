/*
 * Carries one call-log entry: the phone number, time text, contact name and an int direction code,
 * all set through setters. getId always returns null and setId discards its argument, so these
 * records carry no identifier of their own.
 */
package com.ixrera.mts.mobile.persistence.model;

public class CallRecord extends AbstractBaseModel {
	private String telno;
	private String time;
	private String contacter;
	private int direc;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}
	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContacter() {
		return contacter;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public int getDirec() {
		return direc;
	}

	public void setDirec(int direc) {
		this.direc = direc;
	}
	
	
}
