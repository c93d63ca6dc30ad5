/*
 * Starts RegisterService when the 3G or WLAN setting is on and stops it when both are off,
 * bringing the service in line with the current settings on each alarm.
 */
package org.obvelia.mtsm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrera.util.SharePreferenceUtil;

public class OneShotAlarm2 extends BroadcastReceiver {
	public OneShotAlarm2() {
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		System.out.println("SipUA:alarm2");
		SharePreferenceUtil SpUtil = MtsmApplication.getInstance().getSpUtil();
		if (SpUtil.get3g() || SpUtil.getWlan())
			context.startService(new Intent(context, RegisterService.class));
		else
			context.stopService(new Intent(context, RegisterService.class));
	}
}
