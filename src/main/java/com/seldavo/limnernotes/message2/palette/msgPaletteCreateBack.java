/*
 * Payload-free signal with header type 0x04F1 and length 0; unpacking always succeeds, and on
 * receipt it calls actionBack on the app's palette view and then update, doing nothing when
 * GlobalHandle has no app.
 */
package com.seldavo.limnernotes.message2.palette;

import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;

//笔记创建  撤销 app->app
public class msgPaletteCreateBack extends MessageBase
{

	@Override
	public void OnReceive()
	{
		NotesView app = GlobalHandle.getTheApp();
		if (null != app)
		{
			app.mPaletteView.actionBack();
			app.update();
		}
	}

	@Override
	public void unpackMsgData()
	{
		// Nothing to read, so any packet of this type counts as valid.
		isValid = true;
	}

	@Override
	protected void packMsgData()
	{
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 0x04F1;
		hdr.length = 0;
		init(hdr);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory()
	{
		return new IMessageFactory()
		{
			public MessageBase createInstance()
			{
				return new msgPaletteCreateBack();
			}
		};
	}
}
