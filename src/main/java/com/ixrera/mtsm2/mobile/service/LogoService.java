/*
 * Downloads the current user's face image once per start on the IntentService worker thread, then
 * stops on its own.
 */
package com.ixrera.mtsm2.mobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixrera.mts.mobile.util.Tools;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 头像更新：每次启动下载一次本人的头像，然后停止。
 */
public class LogoService extends IntentService {

	public LogoService() {
		super("LogoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Tools.downloadFace(MtsmApplication.getSharePreferenceUtil().getUserId());
	}
}
