/*
 * Reads the current first-IVR text from the service as soon as the screen opens, and lets the user
 * edit and resubmit it. The load and the submit each run on a new thread and report back to
 * handler with a message code; the handler hides the loading dialog and then shows the text or a
 * toast. onCreate builds the views, shows the dialog and creates the handler before it starts the
 * load thread, so the thread always has a handler to post to.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

/**
 * 第一IVR设置页面<br>
 * 
 * 调用 getFirstIvrContent() 获取当前的IVR内容,调用 updFirstIvr 提交修改<br>
 */
public class IvrSettingUI extends MyActivity implements OnClickListener {

	private Context mContext;
	private EditText ivrContent;

	/**
	 * Holds the latest loading dialog; submit replaces it, and every handler branch hides
	 * whichever one is current.
	 */
	private Dialog loadingDialog;
	private final int HANDLER_LOAD_DATA_SUCCESS = 101;
	private final int HANDLER_LOAD_DATA_FAULT = 102;
	private final int HANDLER_SUBMIT_SUCCESS = 103;
	private final int HANDLER_SUBMIT_FAULT = 104;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_setting_firstivr);
		mContext = this;
		initView();
		initHandler();
		new Thread(soapLoad).start();

	}

	/**
	 * Dismisses any loading dialog before closing, so it does not stay attached to a finishing
	 * activity.
	 */
	@Override
	public void finish() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Blank or whitespace-only text is not submitted, and no message is shown.
			if (!ivrContent.getText().toString().trim().equals("")) {
				loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
				loadingDialog.show();
				new Thread(subConfig).start();
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void initView() {

		// Shown here so that it covers the load thread started at the end of onCreate.
		loadingDialog = DialogUtil.getLoadingDialog(this, "设置读取中...");
		loadingDialog.show();
		ivrContent = (EditText) findViewById(R.id.ivr_content);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	
	private Runnable soapLoad = new Runnable() {

		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			String content = service.getFirstIvrContent();
			// Only null counts as a failed read; an empty string is still shown as the content.
			if (content == null) {
				handler.sendEmptyMessage(HANDLER_LOAD_DATA_FAULT);
			} else {
				Message msg = new Message();
				msg.obj = content;
				msg.what = HANDLER_LOAD_DATA_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	};
	
	
	private Runnable subConfig = new Runnable() {

		@Override
		public void run() {

			IFacade service = new FacadeImpl();
			// Sends the trimmed text, the same value that onClick checked was not blank.
			boolean res = service.updFirstIvr(ivrContent.getText().toString().trim());
			if (res) {
				handler.sendEmptyMessage(HANDLER_SUBMIT_SUCCESS);
			} else {
				handler.sendEmptyMessage(HANDLER_SUBMIT_FAULT);
			}
		}
	};

	private void initHandler() {

		// Created on the main thread in onCreate, so handleMessage runs there and may update views
		// and show toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_LOAD_DATA_SUCCESS:
					loadingDialog.hide();
					String content = msg.obj.toString();
					ivrContent.setText(content);
					break;
				case HANDLER_LOAD_DATA_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext, "远程读取设置失败", Toast.LENGTH_LONG).show();
					break;

				case HANDLER_SUBMIT_SUCCESS:
					loadingDialog.hide();
					Toast.makeText(mContext, "提交完毕", Toast.LENGTH_LONG).show();
					break;

				case HANDLER_SUBMIT_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext, "提交失败", Toast.LENGTH_LONG).show();
					break;
				}

			}
		};
	}
}
