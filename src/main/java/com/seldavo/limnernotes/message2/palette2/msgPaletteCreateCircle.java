/*
 * Carries one circle as a user ID plus start and stop coordinates. The sender sets the fields
 * through the five-argument constructor and packMsgData encodes them. The receiver gets an empty
 * instance from getMessageFactory, unpackMsgData fills it from Packet, and OnReceive hands the
 * values to receiveMsgCircle when a handler is registered.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteCreateCircle extends MessageBase {

	int userID;
	float startX, startY, stopX, stopY;
	
	public msgPaletteCreateCircle()
	{
		
	}
	
	public msgPaletteCreateCircle(int uid, float x1, float y1, float x2, float y2)
	{
		userID = uid;
		startX = x1;
		startY = y1;
		stopX = x2;
		stopY = y2;
	}
	
	@Override
	public void OnReceive() {
		IPaletteMsgHandler msghandler = GlobalHandle.getPaletteMsgHandler();
		if (msghandler != null)
		{
			msghandler.receiveMsgCircle(userID, startX, startY, stopX, stopY);
		}
	}

	@Override
	public void unpackMsgData() {
		// Cleared first, so a decode that stops partway leaves the message marked invalid.
		isValid = false;
		userID = DataChange.byte2Int(Packet, 8);
		startX = DataChange.byte2Float(Packet, 12);
		startY = DataChange.byte2Float(Packet, 16);
		stopX = DataChange.byte2Float(Packet, 20);
		stopY = DataChange.byte2Float(Packet, 24);
		isValid = true;
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1029;
		// 20 = 4-byte user ID + four 4-byte floats, filling offsets 8 through 27.
		hdr.length = 20;
		init(hdr);
		DataChange.int2Byte(userID, Packet, 8);
		DataChange.float2Byte(startX, Packet, 12);
		DataChange.float2Byte(startY, Packet, 16);
		DataChange.float2Byte(stopX, Packet, 20);
		DataChange.float2Byte(stopY, Packet, 24);
		isValid = true;
	}

	/**
	 * Each call returns a new factory whose instances start empty and are meant to be filled by
	 * unpackMsgData.
	 */
	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {
			@Override
			public MessageBase createInstance() {
				return new msgPaletteCreateCircle();
			}
		};
	}
}
