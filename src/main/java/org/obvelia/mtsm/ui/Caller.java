/*
 * Broadcast receiver whose onReceive returns without acting on the context or intent it receives.
 */
package org.obvelia.mtsm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Caller extends BroadcastReceiver {
	
	String last_number;
	long last_time;
	static long noexclude;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
