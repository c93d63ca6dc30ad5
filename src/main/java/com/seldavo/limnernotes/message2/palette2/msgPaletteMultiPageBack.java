/*
 * Carries one userID as the whole payload. packMsgData builds a header of type 1034 with a 4-byte
 * length and writes the id little-endian at byte 8 of Packet, and unpackMsgData reads it back from
 * the same offset. OnReceive passes the id to the palette handler. The factory supplies empty
 * instances for the reader to fill.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteMultiPageBack extends MessageBase {
	int userID;

	public msgPaletteMultiPageBack() {
	}
	
	public msgPaletteMultiPageBack(int userID) {
		this.userID = userID;
	}

	@Override
	public void OnReceive() {
		IPaletteMsgHandler msgHandler=GlobalHandle.getPaletteMsgHandler();
		// With no palette handler registered, the received id is dropped without notice.
		if(msgHandler!=null)
			msgHandler.receiveMsgBack(userID);
	}

	@Override
	public void unpackMsgData() {
		// isValid stays false if reading the id throws, for example on a packet shorter than 12
		// bytes.
		isValid = false;
		userID=DataChange.byte2Int(Packet, 8);

		isValid = true;
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1034;
		hdr.length = 4;
		this.init(hdr);
		DataChange.int2Byte(userID,Packet,8);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {

			@Override
			public MessageBase createInstance() {
				return new msgPaletteMultiPageBack();
			}
		};
	}
	
}
