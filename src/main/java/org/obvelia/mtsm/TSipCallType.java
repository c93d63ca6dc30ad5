package org.obvelia.mtsm;

import org.obvelia.mtsm.ui.YQUserAgent;

/**
 * The call-type block sent with a call (a recording played by phone, say): the five ints of
 * YQUserAgent, written into its buffer at offsets 0, 4, 8, 12 and 16.
 */
public class TSipCallType extends YQUserAgent {
	public TSipCallType(int nCorpID, int nCallerType, int nCalledType, int nCallID, int nPlayCbVoice) {
		this.CorpID = nCorpID;
		this.CallerType = nCallerType;
		this.CalledType = nCalledType;
		this.CallID = nCallID;
		this.PlayCbVoice = nPlayCbVoice;
		int[] values = { nCorpID, nCallerType, nCalledType, nCallID, nPlayCbVoice };
		// Little-endian, 4 bytes each at i * 4, so the buffer needs 20 bytes; CorpID 1 gives 01 00
		// 00 00 at 0..3.
		for (int i = 0; i < values.length; i++)
			System.arraycopy(TcpByte.IntToByte(values[i]), 0, getBuf(), i * 4, 4);
	}
}
