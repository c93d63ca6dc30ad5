/*
 * Hex digit helpers for the YQ text encoding: AscToBin reads one hex character, and BinToAsc
 * writes a byte as two uppercase characters, low nibble first.
 */
package org.obvelia.mtsm.ui;

public class YQUtils {
	public static byte AscToBin(byte Asc) {
		byte ret = 0;

		if (0x30 <= Asc && Asc <= 0x39)
			ret = (byte) (Asc - 0x30);
		else if (0x61 <= Asc && Asc <= 0x66)
			ret = (byte) (Asc - 0x61 + 10);
		else if (0x41 <= Asc && Asc <= 0x46)
			ret = (byte) (Asc - 0x41 + 10);
		else
			ret = 1;

		return ret;
	}

	public static void BinToAsc(byte Bin, char[] Asc, int N) {
		for (int I = 0; I < 2; I++) {
			// The shifts accumulate: pass 0 uses the low nibble and pass 1 the high one, so 0x3C
			// is written as 'C' then '3'.
			Bin = (byte) (Bin >> (I * 4));
			if ((Bin & 0x0f) < 10)
				Asc[N * 2 + I] = (char) ((Bin & 0x0f) + 0x30);
			else
				Asc[N * 2 + I] = (char) ((Bin & 0x0f) - 10 + 0x41);
		}
	}

}
