/*
 * Holds one voice mail entry. The int msgid is its only identifier, since getId always returns
 * null and setId discards its argument.
 */
package com.ixrera.mts.mobile.persistence.model;

@SuppressWarnings("serial")
public class VoiceMail extends AbstractBaseModel {
	private String message;
	private int msgid;
	private String telno;
	private String stime;
	/**
	 * createtime is a long while stime is a string, and nothing here keeps the two times in step.
	 */
	private long createtime;
	
	@Override
	public String getId() {
		return null;
	}
	
	@Override
	public void setId(String id) {
		
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public String getTelno() {
		return telno;
	}
	
	public void setTelno(String telno) {
		this.telno = telno;
	}


	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}
	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	
}
