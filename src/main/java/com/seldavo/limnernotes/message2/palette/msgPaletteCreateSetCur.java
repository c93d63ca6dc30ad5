/*
 * Carries a user ID and an Action2: the short sits at offset 8 and the action's own bytes follow
 * from offset 10, and on receipt setCurAction on the palette view gets both before the app
 * updates.
 */
package com.seldavo.limnernotes.message2.palette;

import com.seldavo.limnernotes.Action2;
import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

//笔记创建  设置 app->app
public class msgPaletteCreateSetCur extends MessageBase
{
	short userID;
	Action2 curAction;
	
	public msgPaletteCreateSetCur()
	{
		
	}
	
	/**
	 * The Short argument is unboxed into the field, so passing null throws NullPointerException.
	 */
	public msgPaletteCreateSetCur(Short id, Action2 a)
	{
		this.userID = id;
		this.curAction = a;
	}

	@Override
	public void OnReceive()
	{
		NotesView app = GlobalHandle.getTheApp();
		if (null != app)
		{
			app.mPaletteView.setCurAction(Short.valueOf(userID), curAction);
			app.update();
		}
	}

	@Override
	public void unpackMsgData()
	{
		isValid = false;
		userID = DataChange.byte2Short(Packet, 8);
		curAction = Action2.createActionFromBytes(Packet, 10, Packet.length);
		if (null != curAction)
		{
			isValid = true;
		}
	}

	@Override
	protected void packMsgData()
	{
		isValid = false;
		if (null != curAction)
		{
			MessageHeader hdr = new MessageHeader();
			hdr.type = 0x04F5;
			// Two bytes for the user ID on top of the action's size; for a pack size of 20 the
			// length is 22 and the action starts at offset 10.
			hdr.length = (short) (curAction.getPackSize() + 2);
			init(hdr);
			DataChange.short2Byte(userID, Packet, 8);
			if (curAction.writeByte(Packet, 10) > 0)
			{
				isValid = true;
			}
		}
	}

	public static IMessageFactory getMessageFactory()
	{
		return new IMessageFactory()
		{
			public MessageBase createInstance()
			{
				return new msgPaletteCreateSetCur();
			}
		};
	}
}
