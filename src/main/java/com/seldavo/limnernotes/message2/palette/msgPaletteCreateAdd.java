/*
 * Wraps one Action2 as the payload: packMsgData sizes the header from action.getPackSize and lets
 * the action write itself at offset 8, unpackMsgData rebuilds it with
 * Action2.createActionFromBytes, and OnReceive adds it to the app's palette view and calls update.
 */
package com.seldavo.limnernotes.message2.palette;

import com.seldavo.limnernotes.Action2;
import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;

//笔记创建  增加 app->app
public class msgPaletteCreateAdd extends MessageBase
{
	private Action2 action;

	public msgPaletteCreateAdd()
	{

	}
	
	public msgPaletteCreateAdd(Action2 a)
	{
		this.action = a;
	}

	@Override
	public void OnReceive()
	{
		NotesView app = GlobalHandle.getTheApp();
		if (null != app)
		{
			app.mPaletteView.addAction(this.action);
			app.update();
		}
	}

	@Override
	public void unpackMsgData()
	{
		isValid = false;
		// Reads from offset 8 up to the end of Packet; a null result leaves isValid false.
		action = Action2.createActionFromBytes(Packet, 8, Packet.length);
		if (null != action)
		{
			isValid = true;
		}
	}

	@Override
	protected void packMsgData()
	{
		isValid = false;
		if (null != action)
		{
			MessageHeader hdr = new MessageHeader();
			hdr.type = 0x04F3;
			// The cast keeps only 16 bits, so a pack size above 32767 wraps.
			hdr.length = (short) action.getPackSize();
			init(hdr);
			if (action.writeByte(Packet, 8) > 0)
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
				return new msgPaletteCreateAdd();
			}
		};
	}
}
