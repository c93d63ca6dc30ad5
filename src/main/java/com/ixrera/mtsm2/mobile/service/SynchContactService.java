package com.ixrera.mtsm2.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrera.mts.mobile.util.Tools;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 通讯录同步：每次启动同步一次本企业的数据，然后停止。
 */
public class SynchContactService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.sychAll(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
				} finally {
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}
}
