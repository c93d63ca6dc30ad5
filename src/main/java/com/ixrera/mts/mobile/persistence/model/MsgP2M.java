/*
 * Persisted conference chat message. Every column is a public int, long or String field, which the
 * DAO reads and writes by reflection like any private field. p2mMsg builds an outgoing message and
 * leaves confid, msgid and fpath at 0 or null for the caller to fill.
 */
package com.ixrera.mts.mobile.persistence.model;

import com.ixrera.util.DateUtil;

/**
 * 会议聊天消息。字段是 public 的；flag 的 4 位置位表示本人发出的消息。
 */
public class MsgP2M extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	public int mid; // 会议序号
	public int confid;
	public int msgid;
	public int ttype; // 消息来源，会议为 3
	public String tid; // 目标ID
	public int msgtype;
	/**
	 * The bit with value 4 marks one's own message, and p2mMsg sets flag to exactly 4.
	 */
	public int flag;
	public String stime; // 发送时间
	public String message;
	public String fpath;
	/**
	 * Milliseconds from System.currentTimeMillis, stored as an INTEGER column, while stime holds
	 * the same moment as text.
	 */
	public long createms; // 创建时间


	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getConfid() {
		return confid;
	}

	public void setConfid(int confid) {
		this.confid = confid;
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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public long getCreatems() {
		return createms;
	}

	public void setCreatems(long createms) {
		this.createms = createms;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}

	/**
	 * 本人在会议 mid 中发出的消息，与 MsgP2P.p2pMsg 一样 flag 为 4；目标是会议本身。
	 */
	public static MsgP2M p2mMsg(int mid, int msgtype, String text) {
		MsgP2M msg = new MsgP2M();
		msg.setMid(mid);
		msg.setTtype(3);
		// The target is the meeting itself: mid 12 gives tid "12".
		msg.setTid(String.valueOf(mid));
		msg.setMsgtype(msgtype);
		msg.setFlag(4);
		msg.setMessage(text);
		msg.setCreatems(System.currentTimeMillis());
		msg.setStime(DateUtil.nowDateTime());
		return msg;
	}
}
