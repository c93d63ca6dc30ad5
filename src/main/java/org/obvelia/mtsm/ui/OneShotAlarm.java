package org.obvelia.mtsm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no effect when no engine exists.
 */
public class OneShotAlarm extends BroadcastReceiver {
	public OneShotAlarm() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Renews the registration while logged in (an engine exists); Obvelia.bShowMain, tested
		// here before, is never set.
		if (Receiver.mObveliaEngine != null)
			Receiver.mObveliaEngine.expire();
	}

}
