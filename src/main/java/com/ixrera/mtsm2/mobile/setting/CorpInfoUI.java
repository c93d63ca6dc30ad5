/*
 * A worker thread stores the getCorpInfo result in a shared field and posts an empty LOADING_OK
 * message. The main-thread handler then writes the five values into preferences and reads them
 * back into the views. Because the values are saved, the next time the screen opens they appear
 * before any load.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Shows five company info fields, read from shared preferences and refreshed from getCorpInfo.
 */
public class CorpInfoUI extends MyActivity implements View.OnClickListener {

	TextView tx1;
	TextView tx2;
	TextView tx3;
	TextView tx4;
	TextView tx5;

	private SharePreferenceUtil mSpUtil;
	private CorpInfo info;
	private Dialog loadingDialog;
	private Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_corpinfo);
		mcontext = this;
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tx1 = (TextView) findViewById(R.id.tx1);
		tx2 = (TextView) findViewById(R.id.tx2);
		tx3 = (TextView) findViewById(R.id.tx3);
		tx4 = (TextView) findViewById(R.id.tx4);
		tx5 = (TextView) findViewById(R.id.tx5);

		// This local shadows the mSpUtil field; both come from the same getSpUtil call.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		tx1.setText(mSpUtil.getCorpInfo1());
		tx2.setText(mSpUtil.getCorpInfo2());
		tx3.setText(mSpUtil.getCorpInfo3());
		tx4.setText(mSpUtil.getCorpInfo4());
		tx5.setText(mSpUtil.getCorpInfo5());

		// The stored fields show at once; the server's current ones replace them when they come.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// On a failed load (info null), the stored values stay on screen and preferences
				// are left untouched.
				if (msg.what == LOADING_OK && info != null) {
					SharePreferenceUtil sp = MtsmApplication.getInstance().getSpUtil();
					sp.setCorpInfo1(info.getInfo1());
					sp.setCorpInfo2(info.getInfo2());
					sp.setCorpInfo3(info.getInfo3());
					sp.setCorpInfo4(info.getInfo4());
					sp.setCorpInfo5(info.getInfo5());
					// The views are filled from preferences rather than from info, so screen and
					// storage always show the same values.
					tx1.setText(sp.getCorpInfo1());
					tx2.setText(sp.getCorpInfo2());
					tx3.setText(sp.getCorpInfo3());
					tx4.setText(sp.getCorpInfo4());
					tx5.setText(sp.getCorpInfo5());
				}
			}
		};
		// handler is assigned above before this start, since soapLoad posts to it.
		new Thread(soapLoad).start();
	}

	private final int LOADING_OK = 201;
	private Handler handler;
	Runnable soapLoad = new Runnable() {
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			// info is written on the worker thread and read by the handler; null when the load failed.
			info = service.getCorpInfo();
			// The message carries no data; the handler reads info from the field instead.
			handler.sendEmptyMessage(LOADING_OK);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
