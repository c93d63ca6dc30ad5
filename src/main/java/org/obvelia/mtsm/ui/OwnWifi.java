/*
 * Calls Receiver.enable_wifi(false) only when Receiver.call_state is 0. Before that it stores the
 * delivering context in Receiver.mContext if none is stored yet.
 */
package org.obvelia.mtsm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OwnWifi extends BroadcastReceiver {
	public OwnWifi() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Obvelia.bShowMain)
			Log.i("SipUA:","ownwifi");

		if (Receiver.mContext == null)
			Receiver.mContext = context;
		// 0: no call in progress
		if (Receiver.call_state == 0) {
			Receiver.enable_wifi(false);
		}
	}
}
