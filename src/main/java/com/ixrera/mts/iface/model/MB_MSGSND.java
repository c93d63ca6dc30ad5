/*
 * Plain holder for one platform message, filled through setters. The id, type, corp and user
 * numbers are ints, while the send time, content and two parameters stay as strings.
 */
package com.ixrera.mts.iface.model;

/**
 * 平台消息(getMsg/getMsgRange返回的一条msg)
 */
public class MB_MSGSND {

	private int msgid;
	private int type;
	private int corpid;
	private int userid;
	private String param1;
	private String param2;
	/**
	 * Kept as the string received; nothing here parses it or checks its format.
	 */
	private String sendtime;
	private String content;
	/**
	 * Set-only: this class has no getter for rcount or aaa.
	 */
	private int rcount;
	private String aaa;
	private String pushMsg;

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRcount(int rcount) {
		this.rcount = rcount;
	}

	public void setAaa(String aaa) {
		this.aaa = aaa;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}
}
