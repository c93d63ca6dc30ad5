package com.ixrera.mtsm2.mobile;

/**
 * Names the chat screen that is open: the chat type and the peer or meeting id.
 */
public class OpenedChatTag {
	private int ttype;
	/**
	 * A String, so compare it with equals.
	 */
	private String tid;

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
