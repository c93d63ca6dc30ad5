package com.ixrera.mtsm2.mobile;

import android.content.Context;

import org.obvelia.mtsm.ui.Receiver;

/** Opens the call window for a ringing VoIP call. */
public class ComingCall {
	/** An ordinary call, from Receiver.lastcnumber. */
	public static void dealCalling(Context context) {
		BroadcastManager.openCallWindows(Receiver.lastcnumber, 1);
	}

	/** A meeting calling in: the caller text is "CONF" and the conference id. */
	public static void dealMeeting(Context context, String text) {
		// Example: "CONF1234 x" gives "1234". No digits after "CONF" gives -1. Text shorter than 4
		// characters throws.
		String digits = text.substring(4).replaceAll("\\D.*$", "");
		BroadcastManager.openMeetingWindows(digits.length() > 0 ? Integer.parseInt(digits) : -1, 1);
	}
}
