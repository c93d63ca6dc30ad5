/*
 * Hosts a ProgressWebView that loads a fixed start page and feeds activity results and broadcasts
 * into its JavaScript. The web view asks this fragment to start activities through
 * activityStartActivityForResult, and onActivityResult routes the replies back: file-chooser
 * results go to the pending upload callback, and data results go to a javascriptProcess call. A
 * receiver registered in onCreateView and removed in onDestroyView turns the refresh broadcast
 * into a showInfoFromJava call.
 */
package com.ixrera.mtsm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrera.mtsm2.mobile.ui.ProgressWebView;
import com.yiqiao.app.R;

public class WebViewFragment extends Fragment implements View.OnClickListener,ProgressWebView.WebViewNeed2Do {

	private ProgressWebView webView;
	public String mainUrl = "http://www.portal-host.example:10080/mobileLogin.jsp?urlType=4";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new ProgressWebView(getActivity(), null);
		webView.setWebViewNeed2Do(this);
		webView.loadUrl(mainUrl);
		registerReceiver();
		return webView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 文件上传Activity
		case 8:
			// With no pending upload callback, there is nothing to answer.
			if (null == webView.mUploadMessage) {
				return;
			}
			// A cancelled or empty result is passed as null so the page's chooser still completes,
			// and the callback is cleared afterwards so it is answered only once.
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data
					.getData();
			webView.mUploadMessage.onReceiveValue(result);
			webView.mUploadMessage = null;
			break;
		case 1:// activity返回数据
			if (Activity.RESULT_OK == resultCode && null != data) {
				Bundle bundle = data.getExtras();
				String mtsmData = bundle.getString("data");
				String type = bundle.getString("type");
				// Both values are escaped before being placed inside single quotes in the script
				// URL.
				webView.loadUrl(
						String.format("javascript:javascriptProcess('%s','%s')",
								escapeJsString(type), escapeJsString(mtsmData)));
			}
			break;
		default:
			break;
		}
	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
					|| c == '>' || c == '%' || c == '&' || c == '\u2028'
					|| c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_back:
			webView.goBack();
			break;

		default:
			break;
		}

	}

	public void refreshWebViewList() {
		webView.loadUrl("javascript:showInfoFromJava()");
	}

	/**
	 * 注册Receiver
	 */
	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_webview_list");
		getActivity().registerReceiver(receiver, myIntentFilter);
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh_webview_list")) {
				refreshWebViewList();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void activityStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
	
	public String getUrl() {
		// Returns an empty string when the view has not been created or has no URL yet.
		return webView == null?"":webView.getUrl() == null? "":webView.getUrl().toString();
	}

	public void goBackWebUrl() {
		if(webView != null) {
			webView.goBack();
		}
	}
	
}
