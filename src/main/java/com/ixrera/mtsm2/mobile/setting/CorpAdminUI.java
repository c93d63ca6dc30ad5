/*
 * Company admin screen. A worker thread loads the OA task config and the company info behind a
 * loading dialog that cannot be cancelled, then shows the pilot number and line counts. Five rows
 * each open a monitoring page in WebViewUI, built from the stored server address, the port
 * Tools.casePort picks for the corp id, the corp and user ids, and the random value from the
 * config. The config goes into the param field while the info travels in a Handler message, so a
 * row tapped before loading ends reads param as null.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.oa.OaTaskParam;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class CorpAdminUI extends MyActivity implements View.OnClickListener {

	private Dialog loadingDialog;
	/**
	 * Written on the worker thread and read in onClick. It stays null until the load ends, or if
	 * it returned null, and then the URLs carry random=0.
	 */
	private OaTaskParam param;
	private Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; used only as the Toast context.
		mcontext = CorpAdminUI.this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_corpadmin);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.view1).setOnClickListener(this);
		findViewById(R.id.view2).setOnClickListener(this);
		findViewById(R.id.view3).setOnClickListener(this);
		findViewById(R.id.view4).setOnClickListener(this);
		findViewById(R.id.view5).setOnClickListener(this);
		// substring(0, 4) needs a corp id of at least four characters, or it throws. Ids starting
		// with 9916 get the second background, and view2 uses the same test to pick its title.
		if("9916".equals(MtsmApplication.getSharePreferenceUtil().getCorpId().substring(0, 4)))
		{
			findViewById(R.id.corpadmin_bg).setBackgroundResource(R.drawable.corpadmin_bg2);
		}else
		{
			findViewById(R.id.corpadmin_bg).setBackgroundResource(R.drawable.corpadmin_bg);
		}
		
		// Assigned before the thread starts, because soapLoad reads this field when it posts its
		// message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING_OK:
					CorpInfo info = (CorpInfo) msg.getData().getSerializable("info");
					// A null info means getCorpInfo gave nothing back, so the three fields are
					// cleared and a toast is shown.
					if (info == null) {
						Toast.makeText(mcontext, "联网读取数据失败。。。", Toast.LENGTH_LONG).show();
						((TextView) findViewById(R.id.tv_polit)).setText("");
						((TextView) findViewById(R.id.tv_relay_count)).setText("");
						((TextView) findViewById(R.id.tv_sub_count)).setText("");
					} else {
						((TextView) findViewById(R.id.tv_polit)).setText(info.getPilot());
						((TextView) findViewById(R.id.tv_relay_count)).setText(String.valueOf(info.getRelayCount())
								+ "线");
						((TextView) findViewById(R.id.tv_sub_count)).setText(String.valueOf(info.getSubCount()) + "线");
					}
					// Dismissed on both outcomes; because the dialog is not cancelable, this is
					// the only place it closes.
					loadingDialog.dismiss();
					break;
				}
			};
		};
		// The handler runs on the main thread and cannot process the message until onCreate
		// returns. So the dialog created just below always exists before the handler dismisses it.
		new Thread(soapLoad).start();
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();
		loadingDialog.setCancelable(false);
	}

	private final int LOADING_OK = 201;
	private Handler handler;
	/**
	 * Field initializers run at construction, so soapLoad and LOADING_OK are ready before onCreate
	 * starts the thread.
	 */
	Runnable soapLoad = new Runnable() {
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			// Two calls run in sequence on the worker, config first and then info. Only info goes
			// in the message; param is shared through the field.
			param = service.getOaTaskConfig();
			
			CorpInfo info = service.getCorpInfo();
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// putSerializable takes a Serializable, so CorpInfo has to implement it for this line
			// to compile.
			bundle.putSerializable("info", info);
			msg.setData(bundle);
			msg.what = LOADING_OK;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.view1:
			Intent intent = new Intent(this, WebViewUI.class);
			StringBuffer url = new StringBuffer("http://");
			url.append(MtsmApplication.getSharePreferenceUtil().getserverIp());
			url.append(":");
			url.append(Tools.casePort(MtsmApplication.getSharePreferenceUtil().getCorpId()));
			url.append("/hxtapp/onlineMonitorAction!queryIPRelayInfo.action");
			url.append("?corpid=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
			url.append("&userid=").append(MtsmApplication.getSharePreferenceUtil().getUserId());
			url.append("&random=").append(param == null ? "0" : param.getRandom());
			intent.putExtra("url", url.toString());
			intent.putExtra("title", "中继");
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		// view2 to view5 repeat view1's URL build and differ only in the action path and the
		// title, so a change to the query has to be made in all five.
		case R.id.view2:
			intent = new Intent(this, WebViewUI.class);
			url = new StringBuffer("http://");
			url.append(MtsmApplication.getSharePreferenceUtil().getserverIp());
			url.append(":");
			url.append(Tools.casePort(MtsmApplication.getSharePreferenceUtil().getCorpId()));
			url.append("/hxtapp/onlineMonitorAction!queryIPPBXSubnumberCount.action");
			url.append("?corpid=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
			url.append("&userid=").append(MtsmApplication.getSharePreferenceUtil().getUserId());
			url.append("&random=").append(param == null ? "0" : param.getRandom());
			intent.putExtra("url", url.toString());
			// Same 9916 corp-id prefix test as the background choice in onCreate.
			if("9916".equals(MtsmApplication.getSharePreferenceUtil().getCorpId().substring(0, 4)))
			{
				intent.putExtra("title", "全信通");
			}else
			{
				intent.putExtra("title", "汇信通");;
			}
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		case R.id.view3:
			intent = new Intent(this, WebViewUI.class);
			url = new StringBuffer("http://");
			url.append(MtsmApplication.getSharePreferenceUtil().getserverIp());
			url.append(":");
			url.append(Tools.casePort(MtsmApplication.getSharePreferenceUtil().getCorpId()));
			url.append("/hxtapp/onlineMonitorAction!queryTelSubnub.action");
			url.append("?corpid=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
			url.append("&userid=").append(MtsmApplication.getSharePreferenceUtil().getUserId());
			url.append("&random=").append(param == null ? "0" : param.getRandom());
			intent.putExtra("url", url.toString());
			intent.putExtra("title", "固话分机");
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		case R.id.view4:
			intent = new Intent(this, WebViewUI.class);
			url = new StringBuffer("http://");
			url.append(MtsmApplication.getSharePreferenceUtil().getserverIp());
			url.append(":");
			url.append(Tools.casePort(MtsmApplication.getSharePreferenceUtil().getCorpId()));
			url.append("/hxtapp/onlineMonitorAction!queryCallCenterSubnub.action");
			url.append("?corpid=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
			url.append("&userid=").append(MtsmApplication.getSharePreferenceUtil().getUserId());
			url.append("&random=").append(param == null ? "0" : param.getRandom());
			intent.putExtra("url", url.toString());
			intent.putExtra("title", "呼叫中心");
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		case R.id.view5:
			intent = new Intent(this, WebViewUI.class);
			url = new StringBuffer("http://");
			url.append(MtsmApplication.getSharePreferenceUtil().getserverIp());
			url.append(":");
			url.append(Tools.casePort(MtsmApplication.getSharePreferenceUtil().getCorpId()));
			url.append("/hxtapp/onlineMonitorAction!queryMobileSubnub.action");
			url.append("?corpid=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
			url.append("&userid=").append(MtsmApplication.getSharePreferenceUtil().getUserId());
			url.append("&random=").append(param == null ? "0" : param.getRandom());
			intent.putExtra("url", url.toString());
			intent.putExtra("title", "移动分机");
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		}
	}
}
