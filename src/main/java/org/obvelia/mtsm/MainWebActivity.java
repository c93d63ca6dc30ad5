/*
 * Hosts a progress WebView showing an advertisement list page from a fixed HTTP service, with
 * trade and city kept in shared preferences. onResume builds the list URL from the stored values
 * and reloads only when either changed since the last load. Each clicked link has its trade= and
 * citycode= values extracted and stored; list-page links load in place and all others open in
 * WebViewUI.
 */
package org.obvelia.mtsm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.ui.ProgressWebView;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MainWebActivity extends Activity {
    private ProgressWebView  webView;  //进程视图web
	/**
	 * Trade and city of the last URL loaded; starting empty forces the first onResume to load.
	 */
	private String gwebtrace = "";
	private String lastcitycode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_main_web);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		
		webView = (ProgressWebView)findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);  //启用js
	    webSettings.setDefaultTextEncodingName("GBK");//设置文本编码
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setBuiltInZoomControls(false);
	    webSettings.setSupportZoom(false);
	    //databaes
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        webSettings.setGeolocationEnabled(true);
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条风格
		
		webView.setWebViewClient(new WebViewClient(){
			 @Override  
	         public void onPageFinished(WebView view, String url) {  
	        }
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				String html = "<html><body><h3>Connection exception, please check the network!</h3></body></html>";
				switch (errorCode) {
				case WebViewClient.ERROR_HOST_LOOKUP:
					view.loadData(html, "text/html", "UTF-8");
					break;
				default:
					view.loadData(html, "text/html", "UTF-8");
					break;
				}
			}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	// E.g. ...?m=goList2Page&trade=hotel&citycode=0571: the +6 skips "trade=",
			    	// giving "hotel&citycode=0571", then the cut at & leaves "hotel"; with no
			    	// trade= the trade is empty.
			    	int bstart=url.indexOf("trade=");
			    	String tmptrade=bstart<0?"":url.substring(bstart+6);
			    	bstart=tmptrade.indexOf("&");
			    	String trade=bstart<0?tmptrade:tmptrade.substring(0, bstart);
			    	// citycode=0571&telno=1 yields "0571"; when citycode is the last parameter the
			    	// whole tail is kept.
			    	String tmpcitycode=url.substring(url.indexOf("citycode=")+9);
			    	bstart=tmpcitycode.indexOf("&");
			    	String citycode=tmpcitycode;
			    	if(bstart>0)
			    	   citycode=tmpcitycode.substring(0, bstart);
			    	// Both values are stored for every intercepted link, even an empty trade,
			    	// which onResume then turns into "restaurant".
			    	SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			    	mSpUtil.setwebtrade(trade);
			    	mSpUtil.setwebcityCode(citycode);
			    	// Any goList2Page link loads in place whatever its host; all other links go to
			    	// a new WebViewUI screen.
			    	if(url.indexOf("m=goList2Page")!=-1){
			    		view.loadUrl(url);
					 }else{
					   Intent webInt = new Intent(MainWebActivity.this,WebViewUI.class);
					   webInt.putExtra("url", url);
					   webInt.putExtra("title", "易沟通");
					   MainWebActivity.this.startActivity(webInt);
					 }
					return true;
				}
    
		});	
		
	}
	@Override
	protected void onResume() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			String mb=mSpUtil.getBindLnumber();
			String strwebdo=mSpUtil.getwebtrade();
			String strcitycode=mSpUtil.getwebcityCode();
			int ind=strwebdo.length();
			if (ind<=0)
			{
			  strwebdo="restaurant";	
			}
			// Reloads only when trade or city changed, so returning from WebViewUI keeps the
			// current page.
			if((gwebtrace.compareTo(strwebdo)!=0)||(lastcitycode.compareTo(strcitycode)!=0))
		    {				    	
		    	// Unlike MainWeb2Activity, the path is fixed and the trade travels as a query
		    	// value; t=<millis> makes each URL distinct.
		    	String url = String.format("http://%s:%s/mtstrade/advertisement.do?m=goList2Page&&trade=%s&citycode=%s&telno=%s&vcode=%s&t=%d", 
								"data.service.example", "10080", 
								strwebdo,mSpUtil.getwebcityCode(),mb,mSpUtil.getBindMobphoneCode(),System.currentTimeMillis());
				gwebtrace=strwebdo;
				lastcitycode=mSpUtil.getwebcityCode();
		    	webView.loadUrl(url);
		     }
			 super.onResume();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_web, menu);
		
		
		return true;
	}
}
