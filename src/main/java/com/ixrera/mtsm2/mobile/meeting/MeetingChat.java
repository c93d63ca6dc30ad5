/*
 * Holds one meeting chat message, either built empty or copied field by field from a MsgP2M.
 * chat_type repeats msgtype and isLocal is derived from the flag bits. Equality rests only on
 * createms, so two messages created in the same millisecond count as equal whatever their other
 * fields.
 */
package com.ixrera.mtsm2.mobile.meeting;

import com.ixrera.mts.mobile.persistence.model.MsgP2M;

public class MeetingChat{
	public boolean isLocal = false;
	public int chat_type;
	public String text; 
	public int msgid;
	public long createms;
	public String name;
	
	//消息来源
	public String stime; //消息时间
	public int msgtype;//消息类型
	public String tid;//发信人id
	public int mid;//所属会议
	public int ttype; //收信人类型
	public int confid; //会议的id
	public int flag;
	
	public MeetingChat(){
		
	}
	
	
	public MeetingChat(MsgP2M msg){
		this.mid = msg.mid;
		this.msgid = msg.msgid;
		this.confid = msg.confid;
		this.ttype = msg.ttype;
		this.tid = msg.tid;
		this.msgtype = msg.msgtype;
		this.flag = msg.flag;
		this.stime = msg.stime;
		this.createms = msg.createms; // the key of the adapter's checks, the delete and getMoreList
		// 标志位 4 未置位时为本地消息
		this.isLocal = (msg.flag & 4) == 0;
		this.chat_type = msg.msgtype;
		this.text = msg.message;
	}
	
	/**
	 * list.remove or list.contains with a MeetingChat matches the first entry that has the same
	 * createms.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o == null) {
			return false;
		}
		if (o instanceof MeetingChat) {
			MeetingChat chat = (MeetingChat) o;
			if (chat.createms == this.createms) {
				isEqual = true;
			}
		}
		return isEqual;
	}
}
