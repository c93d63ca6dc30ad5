/*
 * Shows a fixed third-party operation page in an embedded WebView with JavaScript turned on. The
 * URL is built once in onCreate from a fixed base followed by the corp id, corp name, user id,
 * user name and extension number read from the application's preference helper.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 漫游页面,在 WebView 中打开第三方操作页面<br>
 */
public class ManyouUI extends MyActivity implements OnCheckedChangeListener {
	RadioButton bendiRadio;
	RadioButton guojiRadio;
	RadioButton guoneiRadio;
	SharePreferenceUtil mSpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_fjgn_manyou);
		
		WebView mWebView = (WebView)findViewById(R.id.webView01);
		mWebView.getSettings().setJavaScriptEnabled(true); 
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		mWebView.setWebViewClient(new WebViewClient()); 	           
		
		MtsmApplication.getInstance();
		SharePreferenceUtil pUtil = MtsmApplication.getInstance().getSpUtil();
		// Unlike CorpSettingUI, this base uses the same host and corp parameters whatever corp id
		// is stored; only the values appended after ccorpId= change.
		String str = "http://203.0.113.20:9090/mtsapp/jsp/ui/mobile/thirdPartyOperation.jsp?corpId=755800201&proj=13&nod=140&menuId=42&tbId=WFUD_1&tbFieldId=UDF_4&username=TEST_USERNAME&password=TEST_PASSWORD&third_party_login=0&ccorpId=";
		str += pUtil.getCorpId()+"&ccorpName="+pUtil.getCorpName()+"&ccaller="+pUtil.getUserId()+"&cclrName="+pUtil.getUserName()+"&phoneNo="+pUtil.getUserFjh();

		mWebView.loadUrl(str);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
