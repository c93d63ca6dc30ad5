/*
 * Sends text through the device SMS stack, splitting long content into parts first.
 */
package com.ixrera.mtsm2.mobile.sms;

import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 用手机发短信。
 */
public class SmsUtil {

	public static void sendSm(String mobile, String content) {
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(content);
		// The null service center uses the default one, and the null sent and delivery intents
		// mean no status is reported back.
		sms.sendMultipartTextMessage(mobile, null, parts, null, null);
	}
}
