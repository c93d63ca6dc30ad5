package com.ixrera.mtsm2.mobile.meeting;

import com.ixrera.util.SharePreferenceUtil;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.YQSipMsg;

/** Conference member control, sent to the PBX ("BKSvr") as control packets. */
public class Util {
	/** act 1 calls tel into conference confid, 0 puts it out (CONFKIUSE). */
	public static void KickConfUser(int confid, int act, String tel) {
		send(YQSipMsg.YQTCP_CONFKIUSE, confid, act, tel);
	}

	/** flag 0 holds tel, 1 takes it back (CONFHOLD). */
	public static void ConfUserHold(int confid, int flag, String tel) {
		send(YQSipMsg.YQTCP_CONFHOLD, confid, flag, tel);
	}

	static void send(int event, int param1, int param2, String param3) {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		// The corp id must parse as an int, or NumberFormatException is thrown before anything is
		// sent.
		YQSipMsg msg = new YQSipMsg((short) 0, (short) 0, Integer.parseInt(sp.getCorpId()), event, param1, param2, param3);
		char[] text = new char[YQSipMsg.MIN_TEXT_SIZE];
		msg.YQBinToText(text, text.length);
		// The whole buffer is sent, including any positions YQBinToText left as '\0'.
		Receiver.sendSipMsg(YQSipMsg.SIPMSG_TOBKSVR, String.valueOf(text));
	}
}
