/*
 * Requests position updates from the GPS and network providers while it runs, and stores each fix
 * as a LocationMdl for the user saved as the GPS user. It stops itself once that user is cleared,
 * and onDestroy removes the listener.
 */
package com.ixrera.mtsm2.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ixrera.mts.mobile.persistence.dao.LocationDao;
import com.ixrera.mts.mobile.persistence.model.LocationMdl;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 轨迹位置服务：网页 openGps 记下开启定位的用户（getGpsUserID）并启动本服务，该用户登录时
 * WelcomeActivity 也会启动它；closeGps 停止它。运行期间每得到一次位置就存一条位置记录
 * （LocationMdl）。
 */
public class LocationService extends Service implements LocationListener {

	/** 两次定位的最短间隔：1 分钟 */
	private static final long MIN_TIME = 60 * 1000;

	private LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Each provider the device has is registered, so fixes from both arrive and are stored
		// separately.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (locationManager.getAllProviders().contains(provider)) {
				try {
					// The interval is 60,000 ms and the minimum distance 0, so updates are limited
					// by time, not by movement.
					locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this);
				} catch (SecurityException e) {
					// 没有定位权限：不记录位置
				}
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		final String userid = MtsmApplication.getSharePreferenceUtil().getGpsUserID();
		// A missing or empty GPS user means tracking was turned off, so the service stops instead
		// of storing the fix.
		if (userid == null || userid.equals("")) {
			stopSelf();
			return;
		}
		final LocationMdl mdl = new LocationMdl();
		// The id joins user and fix time, e.g. "7_123456", so a repeated fix with the same time
		// overwrites its row through saveOrUpdate.
		mdl.setId(userid + "_" + location.getTime());
		mdl.setUserid(userid);
		mdl.setLatitude(location.getLatitude());
		mdl.setLongitude(location.getLongitude());
		mdl.setTime(location.getTime());
		// The save is passed as a Runnable to putThread rather than run inside the listener
		// callback.
		MtsmApplication.getInstance().putThread(new Runnable() {
			@Override
			public void run() {
				new LocationDao().saveOrUpdate(mdl);
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
