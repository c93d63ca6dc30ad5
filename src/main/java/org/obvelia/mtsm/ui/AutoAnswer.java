package org.obvelia.mtsm.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/** Opened from the auto-answer notification: switches the "auto_on" setting and shows the new state. */
public class AutoAnswer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Off by default, so the first open switches it on.
		boolean on = !sp.getBoolean("auto_on", false);
		// Written synchronously before the receiver is told.
		sp.edit().putBoolean("auto_on", on).commit();
		Receiver.updateAutoAnswer(on ? 1 : 0);
		finish();
	}
}
