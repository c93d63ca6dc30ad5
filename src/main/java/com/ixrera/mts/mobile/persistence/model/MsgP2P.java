/*
 * Models one point-to-point message or call entry: type and status codes, target id, text or
 * recording path, call fee, duration and ids, and the calling and called numbers. The two p2pMsg
 * factories build an outgoing message, fixing the bookkeeping fields so callers supply only the
 * target, the text and optionally the type. Fields are public as well as wrapped by accessors.
 * getId returns null and setId discards its argument.
 */
package com.ixrera.mts.mobile.persistence.model;

import com.ixrera.util.DateUtil;

public class MsgP2P extends AbstractBaseModel {
	public int mid; // 短消息序号
	public int msgtype;// 短消息类型
	public int flag; // 消息状态
	public long createms;// 创建时间
	public String tid; // 目标ID
	public int calltype;// 通话类型
	public String stime; // 短消息发送时间
	public String message;// 文本短消息内容
	public String fpath;// 语音短消息录音文件的路径信息
	
	public double fee; // 通话费
	public int dur;// 通话时长
	
	/**
	 * A String here, while MsgP2G keeps msgid as an int, so values moving between the two need
	 * conversion.
	 */
	public String msgid;
	public int callid; // 呼叫流水号
	public String numberl; //发起呼叫主叫号码
	public String numberr;// 发起呼叫被叫号码
	public int ridx;
	public int ttype;// 消息来源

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

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getRidx() {
		return ridx;
	}

	public void setRidx(int ridx) {
		this.ridx = ridx;
	}

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getCalltype() {
		return calltype;
	}

	public void setCalltype(int calltype) {
		this.calltype = calltype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getCallid() {
		return callid;
	}

	public void setCallid(int callid) {
		this.callid = callid;
	}

	public String getNumberl() {
		return numberl;
	}

	public void setNumberl(String numberl) {
		this.numberl = numberl;
	}

	public String getNumberr() {
		return numberr;
	}

	public void setNumberr(String numberr) {
		this.numberr = numberr;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public int getDur() {
		return dur;
	}

	public void setDur(int dur) {
		this.dur = dur;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {

	}

	/**
	 * Fills a new message with a fixed msgtype, flag 4, mid -1, ridx 0 and ttype 1, stamps
	 * createms with the current millis and stime with DateUtil.nowDateTime, then sets the target
	 * and text. fee, dur, callid and both numbers stay at 0 or null. For example, p2pMsg("12",
	 * "hi") yields tid "12", message "hi" and mid -1.
	 */
	public static MsgP2P p2pMsg(String tid, String text) {
		MsgP2P msg = new MsgP2P();
		msg.setMsgtype(1050625);
		msg.setFlag(4);
		msg.setCreatems(System.currentTimeMillis());
		msg.setMid(-1);
		msg.setTid(tid);
		msg.setRidx(0);
		msg.setMessage(text);
		msg.setStime(DateUtil.nowDateTime());
		msg.setTtype(1);
		return msg;
	}
	
	/**
	 * 
	 * @param tid  目标ID
	 * @param type 消息类型
	 * @param text
	 * @return
	 */
	public static MsgP2P p2pMsg(String tid,int type, String text) {
		// Same defaults as the two-argument form, except that msgtype comes from the caller. Both
		// forms read the clock twice, so createms and stime may fall on slightly different
		// instants.
		MsgP2P msg = new MsgP2P();
		msg.setMsgtype(type);
		msg.setFlag(4);
		msg.setCreatems(System.currentTimeMillis());
		msg.setMid(-1);
		msg.setTid(tid);
		msg.setRidx(0);
		msg.setMessage(text);
		msg.setStime(DateUtil.nowDateTime());
		msg.setTtype(1);
		return msg;
	}	
}
