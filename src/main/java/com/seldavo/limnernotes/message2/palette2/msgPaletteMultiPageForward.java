/*
 * Mirrors the back message with header type 1035. userID is the only payload: 4 bytes written
 * little-endian at byte 8 of Packet by packMsgData and read from there by unpackMsgData. OnReceive
 * forwards the id to the palette handler's forward callback. The factory gives blank instances for
 * incoming packets.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteMultiPageForward extends MessageBase {
	int userID;

	public msgPaletteMultiPageForward() {
	}
	
	public msgPaletteMultiPageForward(int userID) {
		this.userID = userID;
	}

	@Override
	public void OnReceive() {
		IPaletteMsgHandler msgHandler=GlobalHandle.getPaletteMsgHandler();
		// If no palette handler is registered, the message is ignored.
		if(msgHandler!=null)
			msgHandler.receiveMsgForward(userID);
	}

	@Override
	public void unpackMsgData() {
		isValid = false;
		userID=DataChange.byte2Int(Packet, 8);

		isValid = true;
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1035;
		hdr.length = 4;
		this.init(hdr);
		DataChange.int2Byte(userID,Packet,8);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {

			@Override
			public MessageBase createInstance() {
				return new msgPaletteMultiPageForward();
			}
		};
	}
	
}
