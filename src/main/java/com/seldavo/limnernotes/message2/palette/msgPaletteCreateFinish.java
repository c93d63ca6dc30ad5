/*
 * Carries one short user ID as a 2-byte payload at offset 8 with header type 0x04F4; on receipt it
 * passes the ID, boxed as a Short, to the palette view's addAction and then calls update on the
 * app.
 */
package com.seldavo.limnernotes.message2.palette;

import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

//笔记创建  终止 app->app
public class msgPaletteCreateFinish extends MessageBase
{
	/**
	 * Package-private and set here only by the constructor or unpackMsgData.
	 */
	short userID;
	
	public msgPaletteCreateFinish()
	{
		
	}
	
	public msgPaletteCreateFinish(short id)
	{
		this.userID = id;
	}

	@Override
	public void OnReceive()
	{
		NotesView app = GlobalHandle.getTheApp();
		if (null != app)
		{
			app.mPaletteView.addAction(Short.valueOf(userID));
			app.update();
		}
	}

	@Override
	public void unpackMsgData()
	{
		isValid = false;
		userID = DataChange.byte2Short(Packet, 8);
		isValid = true;
	}

	@Override
	protected void packMsgData()
	{
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 0x04F4;
		// 2 bytes: exactly the size of the one short written at offset 8.
		hdr.length = 2;
		init(hdr);
		DataChange.short2Byte(userID, Packet, 8);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory()
	{
		return new IMessageFactory()
		{
			public MessageBase createInstance()
			{
				return new msgPaletteCreateFinish();
			}
		};
	}
}
