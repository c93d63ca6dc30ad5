/*
 * Same layout as the release request but with header type 0x0301: one int ID packed as the 4-byte
 * payload at offset 8 of Packet, read back from the same offset, with no action on receive.
 */
package com.seldavo.limnernotes.message2.doc;

import com.seldavo.limnernotes.message2.IMessageFactory;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.MessageHeader;
import com.seldavo.limnernotes.tools.DataChange;

/**
 * DOC 转换请求  app->doc
 */
public class msgDocConvertRequest extends MessageBase
{
	private int ID;

	public msgDocConvertRequest(int id)
	{
		this.ID = id;
	}

	public msgDocConvertRequest()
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
		isValid = false;
		MessageHeader hdr = new MessageHeader();
		hdr.type = 0x0301;
		hdr.length = 4;
		init(hdr);
		DataChange.int2Byte(ID, Packet, 8);
		isValid = true;
	}

	public static IMessageFactory getMessageFactory()
	{
		return new IMessageFactory()
		{
			// Returns a blank request whose ID stays 0 until unpackMsgData reads it from Packet.
			public MessageBase createInstance()
			{
				return new msgDocConvertRequest();
			}
		};
	}
}
