/*
 * Decodes five 32-bit fields via TcpByte from the first 20 bytes (YQUA_SIZE) of a received buffer,
 * at offsets 0, 4, 8, 12 and 16. The no-argument constructor leaves every field zero.
 */
package org.obvelia.mtsm.ui;

import org.obvelia.mtsm.TcpByte;

public class YQUserAgent extends YQMsgDecode {
	public static final int YQUA_SIZE = 0x14;
	private byte[] buf = new byte[YQSipMsg.BUF_LEN + 4];

	public int CorpID;
	public int CallerType;
	public int CalledType;
	public int CallID;
	public int PlayCbVoice;

	public YQUserAgent() {
	}

	public YQUserAgent(byte[] bybuf, int bufLen) {
		this.CorpID = TcpByte.ByteToInt(bybuf);
		byte[] temp = new byte[256];

		System.arraycopy(bybuf, 4, temp, 0, 4);
		this.CallerType = TcpByte.ByteToInt(temp);

		System.arraycopy(bybuf, 8, temp, 0, 4);
		this.CalledType = TcpByte.ByteToInt(temp);

		System.arraycopy(bybuf, 12, temp, 0, 4);
		this.CallID = TcpByte.ByteToInt(temp);

		System.arraycopy(bybuf, 16, temp, 0, 4);
		this.PlayCbVoice = TcpByte.ByteToInt(temp);

	}

	public byte[] getBuf() {
		return buf;
	}
}
