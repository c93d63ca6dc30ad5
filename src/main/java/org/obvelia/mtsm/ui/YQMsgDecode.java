/*
 * Converts a byte buffer to hex text with a trailing 16-bit checksum, and back again. Each byte
 * becomes two characters, low nibble first, via YQUtils. The checksum is the negated sum of the
 * signed bytes and is written as two more bytes after the data, so the text length is twice the
 * byte count plus four.
 */
package org.obvelia.mtsm.ui;

import org.obvelia.mtsm.TcpByte;

public class YQMsgDecode {
	public static boolean YQBinToText(char[] Text, int TextLen, byte[] buf,
			int bufLen) {
		boolean ret = false;

		// For example, 3 bytes need at least 10 chars; if Text is shorter, nothing is written and
		// false is returned.
		if (TextLen >= bufLen * 2 + 4) {
			short CheckSum = 0;

			for (int I = 0; I < bufLen; I++)
				CheckSum += buf[I];

			// Two's-complement negation: bytes {1, 2} sum to 3, which gives -3 (0xFFFD).
			CheckSum = (short) (~CheckSum + 1);
			for (int I = 0; I < bufLen; I++)
				YQUtils.BinToAsc(buf[I], Text, I);

			byte[] temp = TcpByte.ShortToByte(CheckSum);
			YQUtils.BinToAsc(temp[0], Text, bufLen);
			YQUtils.BinToAsc(temp[1], Text, bufLen + 1);
			ret = true;
		}

		return ret;
	}

	public static boolean YQTextToBin(byte[] Bin, int BinLen,
			byte[] Text, int TextLen) {
		boolean ret = false;
		byte Buf;
		byte[] CheckSumS = new byte[2];
		short CheckSumD = 0;

		// The length must match exactly; Text holds ASCII codes, two per byte, with the high
		// nibble at the odd index.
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
			// Bin is filled even when the checksum differs; only the return value reports the
			// mismatch.
			if (csbyte[0] == CheckSumS[0] && csbyte[1] == CheckSumS[1])
				ret = true;

		};

		return ret;
	}
}
