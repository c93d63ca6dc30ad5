/*
 * Carries a user ID and an x,y pair: the short goes at offset 8 and the two floats at 10 and 14,
 * and on receipt moveCurAction on the palette view gets the ID as a Short with both coordinates,
 * followed by an app update.
 */
package com.seldavo.limnernotes.message2.palette;

import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

//笔记创建  移动增加 app->app
public class msgPaletteCreateMove extends MessageBase
{
	short userID;
	float mx;
	float my;
	
	public msgPaletteCreateMove()
	{
		
	}
	
	public msgPaletteCreateMove(short id, float x, float y)
	{
		this.userID = id;
		this.mx = x;
		this.my = y;
	}

	@Override
	public void OnReceive()
	{
		NotesView app = GlobalHandle.getTheApp();
		if (null != app)
		{
			app.mPaletteView.moveCurAction(Short.valueOf(userID), mx, my);
			app.update();
		}
	}

	@Override
	public void unpackMsgData()
	{
		isValid = false;
		userID = DataChange.byte2Short(Packet, 8);
		mx = DataChange.byte2Float(Packet, 10);
		my = DataChange.byte2Float(Packet, 14);
		isValid = true;
	}

	@Override
	protected void packMsgData()
	{
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 0x04F6;
		// Payload size: 2 bytes for the short plus 4 for each float, 2 + 4 + 4 = 10; the offsets
		// 8, 10 and 14 follow from the same sizes.
		hdr.length = 10;
		init(hdr);
		DataChange.short2Byte(userID, Packet, 8);
		DataChange.float2Byte(mx, Packet, 10);
		DataChange.float2Byte(my, Packet, 14);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory()
	{
		return new IMessageFactory()
		{
			public MessageBase createInstance()
			{
				return new msgPaletteCreateMove();
			}
		};
	}
}
