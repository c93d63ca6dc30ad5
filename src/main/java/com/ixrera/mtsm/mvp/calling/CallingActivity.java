/*
 * Shows a call's phone number with a hang-up button, and uses the proximity sensor to hold a wake
 * lock while something is near the device. The activity is the view for CallingPresenterImpl. That
 * presenter fills in the number from the launching intent on each resume, and it closes the screen
 * on hang-up or on a matching broadcast.
 */
package com.ixrera.mtsm.mvp.calling;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.yiqiao.app.R;

public class CallingActivity extends BaseActivity implements CallingView,
		View.OnClickListener, SensorEventListener {

	public final static String TAG = "SensorTest";
	private CallingPresenterImpl callingPresenterImpl;
	private TextView phone_num;
	private SensorManager mManager;
	/**
	 * Created once in initSensor and afterwards only acquired or released by proximity readings
	 * and by onPause.
	 */
	private android.os.PowerManager.WakeLock localWakeLock = null;
	private PowerManager localPowerManager = null;
	/** True while the screen exists, so Receiver can bring it back when the call is held. */
	public static boolean started;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling);
		initView();
		initSensor();
		callingPresenterImpl = new CallingPresenterImpl(this,
				new CallingInteractorImpl());
		started = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		callingPresenterImpl.onResume();

		// Registered here and unregistered in onPause, so readings arrive only while the screen is
		// in the foreground.
		mManager.registerListener(this,
				mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mManager != null) {
			// Releases a lock still held from a near reading, so leaving the screen does not keep
			// it held.
			if (localWakeLock.isHeld()) {
				localWakeLock.release();
			}
			mManager.unregisterListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		started = false;
		callingPresenterImpl.onDestroy();
	}

	private void initView() {
		phone_num = (TextView) findViewById(R.id.phone_num);
		findViewById(R.id.hangup).setOnClickListener(this);
	}

	private void initSensor() {
		mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		localPowerManager = (PowerManager) getSystemService("power");
		localWakeLock = localPowerManager.newWakeLock(32, "MyPower");
	}

	@Override
	public void setPhoneNum(String phone_num) {
		this.phone_num.setText(phone_num);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hangup:
			callingPresenterImpl.hangup();
			break;
		default:
			break;
		}

	}

	@Override
	public Intent getActivityIntent() {
		return getIntent();
	}

	@Override
	public void closeAcivity() {
		finish();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] sens = event.values;

		if ((sens != null) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY)) {
			// A reading of exactly 0 counts as near. For example, 0.0 acquires the lock and a
			// later 5.0 takes the else branch and releases it. The isHeld check stops repeated 0
			// readings from acquiring a second time.
			if (sens[0] == 0) {
				if (!localWakeLock.isHeld())
					localWakeLock.acquire();
			} else {
				if (localWakeLock.isHeld()) {
					// With reference counting switched off, this one release frees the lock
					// however many acquires came before it.
					localWakeLock.setReferenceCounted(false);
					localWakeLock.release();
				}
			}
		}
	}

}
