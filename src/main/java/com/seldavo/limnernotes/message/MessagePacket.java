package com.seldavo.limnernotes.message;

/**
 * Header is two bytes of nibbles: byte 0 holds version (high) and type1 (low), byte 1 holds type2
 * (high) and type3 (low); data follows.
 */
public class MessagePacket {

	public int header_len = 2;
	byte[] packet;
	int packet_len;

	public MessagePacket(byte[] buffer, int packet_length) {
		packet = buffer;
		packet_len = packet_length;
		// Keeping the length at least the header size lets the header accessors treat a short
		// packet as empty.
		if(packet_len < header_len)
			packet_len = header_len;
	}
	
	/**  get the packet array
	 * 
	 * @return  return the packet array
	 */
	public byte[]	getPacket() {
		return packet;
	}
	
	/** get message packet byte length
	 * note: it is length of work data byte, not the length og packet array
	 * @return  return the message packet byte length(header + msg data)
	 * */
	public int		getLength() {
		return packet_len;
	}
	
	/** set messaeg packet byte length  (header + msg data)
	 * 
	 * @param len
	 */
	public void		setLength(int len) {
		packet_len = len;
		if(packet_len < header_len)
			packet_len = header_len;
	}
	
	public int		getMsgDataLength() {
		return packet_len >= header_len ? packet_len - header_len : 0;
	}	
	
	public void		setMsgDataLength(int len) {
		packet_len = header_len + len;
	}	
	
	public int getVersion() {

		// Example: byte 0 = 0x11 gives version 1 and type1 1.
		return packet_len >= header_len ? (int)((packet[0] >> 4) & 0xf) : 0;
	}
	
	public void setVersion(int v) {
		if(packet_len >= header_len) {
			// Keeps the low nibble so setting the version does not clear type1.
			packet[0] = (byte)(packet[0] & 0x0f | (v & 0xf) << 4);
		}
	}
	
	public byte	getMsgType1() {
		return packet_len >= header_len ? (byte)(packet[0] & 0xf) : 0;
	}	
	
	public void	setMsgType1(byte type) {
		if(packet_len >= header_len) {
			packet[0] = (byte)(packet[0] & 0xf0 | (type & 0xf));
		}
	}	
	
	public byte	getMsgType2() {
		return packet_len >= header_len ? (byte)((packet[1] >> 4) & 0xf) : 0;
	}	
	
	public void	setMsgType2(byte type) {
		if(packet_len >= header_len) {
			packet[1] = (byte)(packet[1] & 0x0f | (type & 0xf) << 4);
		}
	}	

	public byte	getMsgType3() {
		return packet_len >= header_len ? (byte)(packet[1] & 0xf) : 0;
	}	
	
	public void	setMsgType3(byte type) {
		if(packet_len >= header_len) {
			packet[1] = (byte)(packet[1] & 0xf0 | (type & 0xf));
		}
	}	
	
	/**
	 * Copies past the header with no bounds check; len must fit within packet.length minus 2.
	 */
	public void		setMsgData(byte[] data, int len) {
		if(packet_len >= header_len) {
			for (int i = 0; i < len; i++) {
				packet[header_len + i] = data[i];   // the first data  after the header
			}
			packet_len = header_len + len;
		}
	}
	
	/**
	 * Returns a copy, so changes to the result do not touch the packet buffer.
	 */
	public byte[]	getMsgData() {
		int len = getMsgDataLength();
		byte[] payload = new byte[len];
		for(int i = 0; i < len; i++) {
			payload[i] = packet[header_len + i];	// the first data  after the header
		}
		
		return payload;
	}
}
