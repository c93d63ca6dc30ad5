package org.obvelia.mtsm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrera.mtsm2.mobile.DeployUtil;
import com.ixrera.util.SharePreferenceUtil;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Binds a mobile phone to the app: the portal's login page, whose script hands over the account
 * through the "demo" bridge as on the Obvelia screen; the binding is stored and RESULT_OK returned.
 */
public class WebLoginActivity extends Activity {
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain client keeps the portal's links inside this view.
		web.setWebViewClient(new WebViewClient());
		web.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void login(String username, String mobile, String password) {
				SharePreferenceUtil sp = MtsmApplication.getInstance().getSpUtil();
				// The mobile number is stored both as the bound number and the bound phone.
				sp.setBindLnumber(mobile);
				sp.setBindUserName(username);
				sp.setBindMobphone(mobile);
				// Leaving the page any other way returns the default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		}, "demo");
		web.loadUrl(DeployUtil.egtUrl("/mtstrade/login.jsp"));
	}
}
