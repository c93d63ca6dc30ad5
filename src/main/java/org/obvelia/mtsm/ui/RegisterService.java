package org.obvelia.mtsm.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs while the user is logged in to SIP: keeps the app's process alive and sends the engine's
 * keep-alive to the server every 30 s, so the registration stays reachable.
 */
public class RegisterService extends Service {
	static final int KEEPALIVE_MS = 30 * 1000;
	/**
	 * Created with the service on the main thread, so keepAlive runs on the main looper.
	 */
	Handler handler = new Handler();
	Runnable keepAlive = new Runnable() {
		public void run() {
			Receiver.keepAlive();
			handler.postDelayed(this, KEEPALIVE_MS);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removed first, so that a repeated start command does not start a second keep-alive
		// chain.
		handler.removeCallbacks(keepAlive);
		handler.postDelayed(keepAlive, KEEPALIVE_MS);
		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// not used, so a null one is fine.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(keepAlive);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
