package org.obvelia.mtsm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneShotAlarm extends BroadcastReceiver {
	public OneShotAlarm() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Obvelia.bShowMain)
			Receiver.engine(context).expire();
	}

}
