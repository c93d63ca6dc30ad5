/*
 * Models one group message: its sequence number, group id, type and status codes, creation
 * milliseconds, send time text, text body, recording path, message id and source. Fields are
 * public and also exposed through getters and setters, so code may write them either way and both
 * paths see the same value. getId returns null and setId ignores its argument, so any key has to
 * come from mid or msgid.
 */
package com.ixrera.mts.mobile.persistence.model;

public class MsgP2G extends AbstractBaseModel {
	public int mid;//短消息序号
	public int grpid;//组序号
	public int msgtype;//短消息类型
	public int flag;//短消息状态
	/**
	 * A long, so a System.currentTimeMillis value fits here, which it would not in an int.
	 */
	public long createms;//创建时间
	public String stime;		//短消息发送时间
	public String message;//文本短消息内容
	public String fpath;//录音文件的路径信息
	public int msgid;
	public int ttype;//消息来源

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getGrpid() {
		return grpid;
	}

	public void setGrpid(int grpid) {
		this.grpid = grpid;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getCreatems() {
		return createms;
	}

	public void setCreatems(long createms) {
		this.createms = createms;
	}

	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
		
	}
}
