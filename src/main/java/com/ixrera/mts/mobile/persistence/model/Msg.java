/*
 * Persisted record of a handled message id, which is the table's only column. getId is null, so
 * saveOrUpdate always inserts.
 */
package com.ixrera.mts.mobile.persistence.model;

/**
 * 已处理的消息 id；msgid 必须是第一列。
 */
public class Msg extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;
	private int msgid;

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}
}
