/*
 * Carries one int ID from the app side: packMsgData builds a header of type 0x0207 and writes the
 * ID as the 4-byte payload at offset 8 of Packet, unpackMsgData reads it from the same offset, and
 * receiving it triggers no action.
 */
package com.seldavo.limnernotes.message2.app;

import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

//文档释放请求  app->doc
public class msgAppReleaseRequest extends MessageBase
{
	private int ID;
	public msgAppReleaseRequest(int id)
	{
		this.ID = id;
	}

	public msgAppReleaseRequest()
	{

	}

	@Override
	public void OnReceive()
	{

	}

	@Override
	public void unpackMsgData()
	{
		isValid = false;
		ID = DataChange.byte2Int(Packet, 8);
		isValid = true;
	}

	@Override
	protected void packMsgData()
	{
		// Cleared first so the message stays invalid if building the packet fails before the last
		// line.
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 0x0207;
		hdr.length = 4;
		init(hdr);
		DataChange.int2Byte(ID, Packet, 8);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory()
	{
		return new IMessageFactory()
		{
			public MessageBase createInstance()
			{
				return new msgAppReleaseRequest();
			}
		};
	}
}
