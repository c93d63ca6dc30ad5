/*
 * Carries a user's page number, paint size and paint color. packMsgData writes the values given to
 * the four-argument constructor. On receipt, unpackMsgData fills an empty instance from
 * getMessageFactory, and OnReceive forwards the values to receiveMsgConfig when a palette handler
 * is registered.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

public class msgPaletteCreateConfig extends MessageBase {

	int userID;
	short pageNumber;
	int paintSize, paintColor;
	
	public msgPaletteCreateConfig() {
		
	}
	
	public msgPaletteCreateConfig(int uid, short pnum, int psize, int pcolor) {
		userID = uid;
		pageNumber = pnum;
		paintSize = psize;
		paintColor = pcolor;
	}
	
	@Override
	public void OnReceive() {
		IPaletteMsgHandler msghandler = GlobalHandle.getPaletteMsgHandler();
		if (msghandler != null) {
			msghandler.receiveMsgConfig(userID, pageNumber, paintSize, paintColor);
		}
	}

	@Override
	public void unpackMsgData() {
		isValid = false;
		userID = DataChange.byte2Int(Packet, 8);
		// The page number is a 2-byte short, so the two ints after it start at 14 and 18 rather
		// than on 4-byte steps.
		pageNumber = DataChange.byte2Short(Packet, 12);
		paintSize = DataChange.byte2Int(Packet, 14);
		paintColor = DataChange.byte2Int(Packet, 18);
		isValid = true;
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1031;
		// 14 = 4 (user ID) + 2 (page number) + 4 (size) + 4 (color), filling offsets 8 through 21.
		hdr.length = 14;
		init(hdr);
		DataChange.int2Byte(userID, Packet, 8);
		DataChange.short2Byte(pageNumber, Packet, 12);
		DataChange.int2Byte(paintSize, Packet, 14);
		DataChange.int2Byte(paintColor, Packet, 18);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {
			@Override
			public MessageBase createInstance() {
				return new msgPaletteCreateConfig();
			}
		};
	}

}
