/*
 * Message with no payload and no behaviour: all three overrides are empty, so packing here builds
 * no header.
 */
package com.seldavo.limnernotes.message2.net;

import com.seldavo.limnernotes.message2.MessageBase;

//断开连接
public class msgDisconnect extends MessageBase
{

	@Override
	public void OnReceive()
	{

	}

	@Override
	public void unpackMsgData()
	{

	}

	@Override
	protected void packMsgData()
	{

	}
}
