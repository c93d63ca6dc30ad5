/*
 * Plain data holder for one conversation-list row, filled and read through setters and getters;
 * orderType and mid have setters but no getters, so their values cannot be read back through this
 * class.
 */
package com.ixrera.mtsm2.mobile;

/**
 * 会话列表的一行（由MsgTitle得来）：对方或会议、最后一条消息、未读数。
 */
public class HuiHua {
	private long id; // MsgTitle的id
	private String tid;
	private String userid;
	private String name1;
	/**
	 * Kept as text exactly as given; no date parsing happens here.
	 */
	private String lastTime;
	private String lastContent;
	/**
	 * The unread count is held as text, so callers must parse it before doing any arithmetic.
	 */
	private String msgNum;
	private String orderId; // 工单号
	private String orderType;
	private String creater; // 会议创建人
	private int ttype;
	private int mid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public int getTtype() {
		return ttype;
	}

	public void setTtype(int ttype) {
		this.ttype = ttype;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}
}
