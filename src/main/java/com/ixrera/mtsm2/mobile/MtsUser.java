/*
 * Plain holder for one user's corporation id, user id, mtsid, ip and webport, read and written
 * through getters and setters with no checks.
 */
package com.ixrera.mtsm2.mobile;

/**
 * 用户
 *
 */
public class MtsUser {

	/**
	 * No constructor sets defaults, so unset ints read as 0 and unset strings as null.
	 */
	private int corpid;//企业ID
	private int userid;//用户ID
	private String mtsid;//mtsID
	private String ip;
	private int webport;

	public int getWebport() {
		return webport;
	}

	public void setWebport(int webport) {
		this.webport = webport;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getMtsid() {
		return mtsid;
	}

	public void setMtsid(String mtsid) {
		this.mtsid = mtsid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	
}
