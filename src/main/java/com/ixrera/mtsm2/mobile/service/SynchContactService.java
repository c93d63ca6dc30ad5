/*
 * Syncs all contact data for the current corp once per start on the IntentService worker thread;
 * the stored corp id must parse as an integer.
 */
package com.ixrera.mtsm2.mobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixrera.mts.mobile.util.Tools;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 通讯录同步：每次启动同步一次本企业的数据，然后停止。
 */
public class SynchContactService extends IntentService {

	public SynchContactService() {
		super("SynchContactService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Tools.sychAll(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
	}
}
