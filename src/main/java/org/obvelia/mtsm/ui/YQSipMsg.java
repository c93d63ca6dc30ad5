/*
 * Fixed-layout message of 276 bytes (BUF_LEN): two 16-bit sequence numbers, four 32-bit fields,
 * then the Param3 bytes from offset 20. One constructor packs the fields into buf through TcpByte,
 * and the other unpacks them from a received buffer. YQBinToText encodes buf as checksummed hex
 * text, using the same scheme as the parent class.
 */
package org.obvelia.mtsm.ui;

import org.obvelia.mtsm.TcpByte;

public class YQSipMsg extends YQMsgDecode {
	
	public static final String SIPMSG_TOBKSVR = "BKSvr";
	public static final int YQTCP_CALLBAKC = 0x825;
	public static final int YQTCP_SENDIVPNCALLER = 0x821;
	public static final int YQTCP_ULINECALLIN = 0x808;
	public static final int YQTCP_CLOSECONF = 0x827;
	public static final int YQTCP_SENDMBMSG = 0x822;
	public static final int YQTCP_STARTCONF = 0x820;
	public static final int YQTCP_CONFKIUSE = 0x826;
	public static final int YQTCP_CONFHOLD = 0x828 ;
	public static final int YQTCP_SETDND = 0x829;
	public static final int YQTCP_GETLOGINMGADDR = 0x806;
	public static final int YQTCP_USEROFFLINE = 0x805;
	public static final int YQTCP_CONFUSERSTATE = 0xce8;
	public static final int YQTCP_RWANTYPE= 0x831;


	/**
	 * 0x114 = 276, which is 20 header bytes plus 256 for Param3; MIN_TEXT_SIZE 0x22C = 556 = 276 *
	 * 2 + 4 checksum chars.
	 */
	public static final int YQSIPMSG_SIZE = 0x114;
	public static final int MIN_TEXT_SIZE = 0x22C;
	public static final int BUF_LEN = 0x114;

	/**
	 * Holds four spare bytes past BUF_LEN; only the first BUF_LEN bytes are checksummed and
	 * encoded.
	 */
	private byte[] buf = new byte[BUF_LEN + 4];
	public short LocSeq;
	public short RmtSeq;
	public int CorpID;
	public int Event;
	public int Param1;
	public int Param2;
	public String Param3;

	public YQSipMsg(short sLocSeq, short sRmtSeq, int nCorpID, int nEvent,
			int nParam1, int nParam2, String stParam3) {
		this.LocSeq = sLocSeq;
		this.RmtSeq = sRmtSeq;
		this.CorpID = nCorpID;
		this.Event = nEvent;
		this.Param1 = nParam1;
		this.Param2 = nParam2;
		this.Param3 = stParam3;
		byte[] temp = TcpByte.ShortToByte(this.LocSeq);
		System.arraycopy(temp, 0, this.buf, 0, temp.length);

		temp = TcpByte.ShortToByte(this.RmtSeq);
		System.arraycopy(temp, 0, this.buf, 2, temp.length);

		temp = TcpByte.IntToByte(this.CorpID);
		System.arraycopy(temp, 0, this.buf, 4, temp.length);

		temp = TcpByte.IntToByte(this.Event);
		System.arraycopy(temp, 0, this.buf, 8, temp.length);

		temp = TcpByte.IntToByte(this.Param1);
		System.arraycopy(temp, 0, this.buf, 12, temp.length);

		temp = TcpByte.IntToByte(this.Param2);
		System.arraycopy(temp, 0, this.buf, 16, temp.length);

		// Uses the platform default charset. Param3 must be non-null and at most 260 bytes to fit
		// in buf, and bytes past offset 275 are not encoded.
		temp = this.Param3.getBytes();
		System.arraycopy(temp, 0, this.buf, 20, temp.length);

	}

	/**
	 * Reads the fields at the same offsets the other constructor writes; bybuf must hold at least
	 * 276 bytes, or arraycopy throws.
	 */
	public YQSipMsg(byte[] bybuf, int bufLen) {
		this.LocSeq = TcpByte.ByteToShort(bybuf);
	
		// Scratch array reused for every field; each field is copied to its start before
		// conversion.
		byte[] temp = new byte[256];
		System.arraycopy(bybuf, 2, temp, 0, 2);
		this.RmtSeq = TcpByte.ByteToShort(temp);
        
		System.arraycopy(bybuf, 4, temp, 0, 4);
		this.CorpID = TcpByte.ByteToInt(temp);

		System.arraycopy(bybuf, 8, temp, 0, 4);
		this.Event = TcpByte.ByteToInt(temp);

		System.arraycopy(bybuf, 12, temp, 0, 4);
		this.Param1 = TcpByte.ByteToInt(temp);

		System.arraycopy(bybuf, 16, temp, 0, 4);
		this.Param2 = TcpByte.ByteToInt(temp);

		// All 256 bytes are kept, so trailing zero bytes become NUL characters in Param3.
		System.arraycopy(bybuf, 20, temp, 0, 256);
		this.Param3 = new String(temp);

	}

	/**
	 * Returns the internal array, not a copy, so changes made by the caller alter what YQBinToText
	 * encodes.
	 */
	public byte[] getBuf() {
		return this.buf;
	}

	/**
	 * Same encoding as the static parent method, fixed to this.buf and BUF_LEN: 276 data bytes
	 * give 552 hex chars plus 4 checksum chars.
	 */
	public boolean YQBinToText(char[] Text, int TextLen) {
		boolean ret = false;

		if (TextLen >= YQSipMsg.MIN_TEXT_SIZE) {
			short CheckSum = 0;

			for (int I = 0; I < YQSipMsg.BUF_LEN; I++)
				CheckSum += this.buf[I];

			CheckSum = (short) (~CheckSum + 1);
			for (int I = 0; I < YQSipMsg.BUF_LEN; I++)
				YQUtils.BinToAsc(this.buf[I], Text, I);

			byte[] temp = TcpByte.ShortToByte(CheckSum);
			YQUtils.BinToAsc(temp[0], Text, YQSipMsg.BUF_LEN);
			YQUtils.BinToAsc(temp[1], Text, YQSipMsg.BUF_LEN + 1);
			ret = true;
		}

		return ret;
	}

	/**
	 * Hides the parent's identical static method.
	 */
	public static boolean YQTextToBin(byte[] Bin, int BinLen, byte[] Text,
			int TextLen) {
		boolean ret = false;
		byte Buf;
		byte[] CheckSumS = new byte[2];
		short CheckSumD = 0;

		if (TextLen == BinLen * 2 + 4) {
			for (int I = 0; I < BinLen + 2; I++) {
				Buf = (byte) ((YQUtils.AscToBin(Text[I * 2 + 1]) << 4) + YQUtils
						.AscToBin(Text[I * 2]));
				if (I < BinLen)
					Bin[I] = Buf;
				else
					CheckSumS[I - BinLen] = Buf;
			}

			for (int I = 0; I < BinLen; I++)
				CheckSumD += Bin[I];

			byte[] csbyte = TcpByte.ShortToByte((short) (~CheckSumD + 1));
			if (csbyte[0] == CheckSumS[0] && csbyte[1] == CheckSumS[1])
				ret = true;

		};

		return ret;
	}
}
