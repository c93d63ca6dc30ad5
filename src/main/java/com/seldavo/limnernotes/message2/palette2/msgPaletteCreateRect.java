/*
 * Carries one rectangle outline as a user ID plus start and stop coordinates. The five-argument
 * constructor stores the values and packMsgData encodes them. An empty instance from
 * getMessageFactory is filled by unpackMsgData, and OnReceive calls receiveMsgRect if a palette
 * handler is registered.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteCreateRect extends MessageBase {

	int userID;
	float startX, startY, stopX, stopY;
	
	public msgPaletteCreateRect()
	{
		
	}
	
	public msgPaletteCreateRect(int uid, float x1, float y1, float x2, float y2)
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
			msghandler.receiveMsgRect(userID, startX, startY, stopX, stopY);
		}
	}

	@Override
	public void unpackMsgData() {
		// False until every field is read, so a failed read leaves the message invalid.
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
		hdr.type = 1027;
		// 20 bytes: the user ID and four 4-byte coordinates at offsets 8 through 27.
		hdr.length = 20;
		init(hdr);
		DataChange.int2Byte(userID, Packet, 8);
		DataChange.float2Byte(startX, Packet, 12);
		DataChange.float2Byte(startY, Packet, 16);
		DataChange.float2Byte(stopX, Packet, 20);
		DataChange.float2Byte(stopY, Packet, 24);
		isValid = true;
	}
	
	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {
			@Override
			public MessageBase createInstance() {
				return new msgPaletteCreateRect();
			}			
		};
	}
}
