package com.ixrera.mtsm2.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrera.mts.mobile.util.Tools;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 头像更新：每次启动下载一次本人的头像，然后停止。
 */
public class LogoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.downloadFace(MtsmApplication.getSharePreferenceUtil().getUserId());
				} finally {
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}
}
