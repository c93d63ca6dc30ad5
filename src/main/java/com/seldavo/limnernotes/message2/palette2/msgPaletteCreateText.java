/*
 * Carries a text item: user ID, start and stop coordinates, and a string stored as UTF-8 bytes
 * after the fixed fields. packMsgData encodes the string before building the header, so the length
 * can include its byte count. The body holds no separate string length: unpackMsgData takes every
 * byte from offset 28 to the end of Packet as the string. OnReceive passes the result to
 * receiveMsgText.
 */
package com.seldavo.limnernotes.message2.palette2;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

import java.io.UnsupportedEncodingException;

public class msgPaletteCreateText extends MessageBase {

	int userID;
	float startX, startY, stopX, stopY;
	String text;
	
	public msgPaletteCreateText()
	{
		
	}
	
	public msgPaletteCreateText(int uid, float x1, float y1, float x2, float y2, String str)
	{
		userID = uid;
		startX = x1;
		startY = y1;
		stopX = x2;
		stopY = y2;
		text = str;
	}
	
	@Override
	public void OnReceive() {
		IPaletteMsgHandler msghandler = GlobalHandle.getPaletteMsgHandler();
		if (msghandler != null)
		{
			msghandler.receiveMsgText(userID, startX, startY, stopX, stopY, text);
		}
	}

	@Override
	public void unpackMsgData() {
		isValid = false;
		userID = DataChange.byte2Int(Packet, 8);
		startX = DataChange.byte2Float(Packet, 12);
		startY = DataChange.byte2Float(Packet, 16);
		stopX = DataChange.byte2Float(Packet, 20);
		stopY = DataChange.byte2Float(Packet, 24);
		int pos = 28;
		// A Packet of exactly 28 bytes gives nlen 0 and decodes to an empty string.
		int nlen = Packet.length - pos;
		try {
			text = new String(Packet, pos, nlen, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Returning here skips setting isValid, so a charset failure leaves the message
			// invalid.
			return;
		}
		isValid = true;
	}

	@Override
	protected void packMsgData() {
		isValid = false;
		byte[] sendBytes;
		try {
			sendBytes = text.getBytes("UTF8");
			if (sendBytes == null)
				return;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}
		MessageHeader hdr = new MessageHeader();
		hdr.type = 1036;
		// 20 fixed bytes plus the encoded text: "Hi" encodes to 2 bytes, giving 22 and a body
		// ending at offset 29.
		hdr.length = (short)(20 + sendBytes.length);
		init(hdr);
		DataChange.int2Byte(userID, Packet, 8);
		DataChange.float2Byte(startX, Packet, 12);
		DataChange.float2Byte(startY, Packet, 16);
		DataChange.float2Byte(stopX, Packet, 20);
		DataChange.float2Byte(stopY, Packet, 24);
		// The string bytes go right after stopY, which ends at offset 27.
		System.arraycopy(sendBytes, 0, Packet, 28, sendBytes.length);
		isValid = true;
	}
	
	public static IMessageFactory getMessageFactory() {
		return new IMessageFactory() {
			@Override
			public MessageBase createInstance() {
				return new msgPaletteCreateText();
			}			
		};
	}
}
