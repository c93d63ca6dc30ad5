package com.ixrera.mtsm2.sip.util;

import com.ixrera.util.SharePreferenceUtil;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.YQSipMsg;

/**
 * Sends one control packet (YQSipMsg) to the PBX ("BKSvr") as a SIP MESSAGE on line 0; the
 * callback hears success when the PBX answers 2xx, fault otherwise or without an engine.
 */
public class SipCall {
	SipCallback callback;

	public SipCall(SipCallback callback) {
		this.callback = callback;
	}

	public void sendSipMsg(int event, int param1, int param2, String param3) {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		// A stored corp id that is not a number makes parseInt throw, and then the callback is not
		// called.
		YQSipMsg msg = new YQSipMsg((short) 0, (short) 0, Integer.parseInt(sp.getCorpId()), event, param1, param2, param3);
		// String.valueOf takes the whole array, so the message is always MIN_TEXT_SIZE chars,
		// unused ones included.
		char[] text = new char[YQSipMsg.MIN_TEXT_SIZE];
		msg.YQBinToText(text, text.length);
		// With no engine, fault is called at once on the caller's thread.
		if (Receiver.mObveliaEngine == null) callback.fault();
		else Receiver.mObveliaEngine.sendMessage(0, String.valueOf(text), YQSipMsg.SIPMSG_TOBKSVR, callback);
	}
}
