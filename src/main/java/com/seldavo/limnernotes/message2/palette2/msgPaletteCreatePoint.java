/*
 * Carries a single point as a user ID and two floats. packMsgData encodes the constructor's
 * values, unpackMsgData decodes them into an empty instance from getMessageFactory, and OnReceive
 * forwards them to receiveMsgPoint when a palette handler is registered.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteCreatePoint extends MessageBase {

	int userID;
	float x, y;
	
	public msgPaletteCreatePoint()
	{
		
	}
	
	public msgPaletteCreatePoint(int uid, float x1, float y1) {
		userID = uid;
		x = x1;
		y = y1;
	}
	
	@Override
	public void OnReceive() {
		IPaletteMsgHandler msghandler = GlobalHandle.getPaletteMsgHandler();
		if (msghandler != null) {
			msghandler.receiveMsgPoint(userID, x, y);
		}
	}

	@Override
	public void unpackMsgData() {
		// Only set true after both coordinates are read.
		isValid = false;
		userID = DataChange.byte2Int(Packet, 8);
		x = DataChange.byte2Float(Packet, 12);
		y = DataChange.byte2Float(Packet, 16);
		isValid = true;
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1033;
		// 12 = 4-byte user ID + two 4-byte floats, at offsets 8 through 19.
		hdr.length = 12;
		init(hdr);
		DataChange.int2Byte(userID, Packet, 8);
		DataChange.float2Byte(x, Packet, 12);
		DataChange.float2Byte(y, Packet, 16);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {
			@Override
			public MessageBase createInstance() {
				return new msgPaletteCreatePoint();
			}
		};
	}
}
