package com.ixrera.mtsm2.mobile.chat;

import com.ixrera.mts.mobile.persistence.model.MsgP2P;

/**
 * Chat item built by copying a MsgP2P field by field. MsgP2P's message becomes text, and msgtype
 * fills both msgtype and chat_type. isLocal comes from one bit of flag, and equals treats two
 * chats as the same when createms, ttype and tid all match.
 */
public class Chat {
	public int mid;
	public String msgid;
	public int ridx;
	public String tid;
	public int ttype;
	public int calltype;
	public String text;
	public int flag;
	public int callid;
	public String numberl;
	public String numberr;
	public String stime;
	public int dur;
	public double fee;
	public int msgtype;
	public long createms;
	public String fpath;
	public int chat_type;
	
	public boolean isLocal = false;
	
	public Chat(MsgP2P msg) {
		this.mid = msg.mid;
		this.msgid = msg.msgid;
		this.ridx = msg.ridx;
		this.tid = msg.tid;
		this.ttype = msg.ttype;
		this.calltype = msg.calltype;
		this.text = msg.message;
		this.flag = msg.flag;
		this.callid = msg.callid;
		this.numberl = msg.numberl;
		this.numberr = msg.numberr;
		this.stime = msg.stime;
		this.dur = msg.dur;
		this.fee = msg.fee;
		this.msgtype = msg.msgtype;
		this.createms = msg.createms;
		this.fpath = msg.fpath;
		// isLocal is true only when the bit of value 4 is clear. For example, flag 5 (binary 101)
		// gives false and flag 3 (binary 011) gives true.
		this.isLocal = ( (msg.flag & 4) == 0);
		this.chat_type = msg.msgtype;
	}
	/**
	 * Leaves every field at its Java default, with null strings and zero numbers, and isLocal
	 * false.
	 */
	public Chat() {
		isLocal = false;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		// Other fields such as msgid and text play no part in equality.
		if(o != null && o instanceof Chat) {
			Chat c = (Chat) o;
			// A null tid matches only another null tid.
			if(c.createms == createms && c.ttype == ttype && (c.tid == null ? tid == null : c.tid.equals(tid))) {
				result = true;
			}
		}
		return result;
	}
	
}
