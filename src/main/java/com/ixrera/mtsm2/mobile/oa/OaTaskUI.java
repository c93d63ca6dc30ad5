/*
 * Shows an OA page in a ProgressWebView: a worker thread fetches the page config and posts it to
 * handler, which builds the final address on the main thread.
 */
package com.ixrera.mtsm2.mobile.oa;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.ProgressWebView;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * OA待办：向服务器要OA页面的地址和随机数（getOaUrl），带上企业、用户和随机数打开。
 */
public class OaTaskUI extends MyActivity {

	private ProgressWebView webView;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			OaTaskParam param = (OaTaskParam) msg.obj;
			// A null config shows an inline network error page instead.
			if (param == null) {
				String html = "<html><body><h3>网络连接异常，请检查网络！</h3></body></html>";
				webView.loadData(html, "text/html; charset=UTF-8", null);
			} else {
				StringBuffer url = new StringBuffer(param.getUrl());
				// The query starts with "?" unless the address already has one, so "/oa/list"
				// becomes "/oa/list?corpid=5&userid=9&random=42", while "/oa?x=1" continues with
				// "&".
				url.append(param.getUrl().contains("?") ? "&" : "?");
				url.append("corpid=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
				url.append("&userid=").append(MtsmApplication.getSharePreferenceUtil().getUserId());
				url.append("&random=").append(param.getRandom());
				webView.loadUrl(url.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new ProgressWebView(this, null);
		setContentView(webView);
		new Thread(new Runnable() {
			public void run() {
				IFacade service = new FacadeImpl();
				// The result goes into msg.obj as it is; handler expects an OaTaskParam or null.
				handler.sendMessage(handler.obtainMessage(0, service.getOaTaskConfig()));
			}
		}).start();
	}
}
