package com.ixrera.mtsm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import org.obvelia.mtsm.ObveliaEngine;
import org.obvelia.mtsm.ui.Receiver;

/**
 * 核查sip在线: while the main screen runs, checks every minute that the SIP lines are still
 * registered and registers those that dropped out.
 */
public class SipOnlineService extends Service {
	static final int CHECK_MS = 60 * 1000;
	Handler handler = new Handler();
	Runnable check = new Runnable() {
		public void run() {
			ObveliaEngine engine = Receiver.mObveliaEngine;
			if (engine != null && !engine.isRegistered()) engine.registerMore();
			// Reposts itself, so the check repeats every minute until onDestroy removes it. A null
			// engine only skips that round.
			handler.postDelayed(this, CHECK_MS);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Remove any pending check before posting, so repeated start commands keep one timer, not
		// several.
		handler.removeCallbacks(check);
		handler.postDelayed(check, CHECK_MS);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
