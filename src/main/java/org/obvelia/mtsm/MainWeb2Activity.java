/*
 * Hosts a progress WebView showing a list page from a fixed HTTP service, and keeps the page's
 * trade and city choice in shared preferences. onResume builds the list URL from the stored values
 * and reloads only when either changed. Clicked links are parsed for trade and city code, which
 * are stored; service list links stay here, and others open in WebViewUI. The BACK key and a
 * KEYDOWN_BACK broadcast run the page's $.goBack() script, while the page's close() bridge call
 * reaches the handler.
 */
package org.obvelia.mtsm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.oa.OaTaskParam;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.ui.ProgressWebView;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MainWeb2Activity extends Activity {
    private ProgressWebView  webView;  //进程/Android加载web页面组件
    private String url;
    /**
     * Built on the main thread in onCreate; bridge methods run off the UI thread and reach the
     * WebView by posting here.
     */
    private Handler handler;
    private Context context;
    private final int LOADING_OK = 201;
    private OaTaskParam param;
	/**
	 * Trade and city of the last URL loaded; starting empty makes the first onResume always load,
	 * because an empty stored trade becomes "restaurant".
	 */
	private String gwebtrace = "";
	private String lastcitycode = "";
	private final int JS_GOBACK = 202;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
	    //定义Android的activity页面他的窗口对象/Android web页面组件/And roid WebSettings类
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_main_web2);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		
		webView = (ProgressWebView)findViewById(R.id.webView);
		registerReceiver();
		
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
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				 switch (msg.what) {
				 case LOADING_OK:
					 if(param == null){
						 String html = "<html><body><h3>Connection exception, please check the network!</h3></body></html>";
						 webView.loadData(html, "text/html", "UTF-8");
					 }else{
						 // Appends to the stored URL, e.g. ...&t=5 becomes
						 // ...&t=5&random=R&phoneNo=N, before loading it.
						 url += "&random=" + (param == null ? 0 : param.getRandom());
						 url += "&phoneNo=" + MtsmApplication.getSharePreferenceUtil().getMbNumber();
						 System.out.println(url);
						 webView.loadUrl(url);
					 }
					 break;
					 
				 case JS_GOBACK:
					 if(webView.canGoBack()){
						 webView.goBack();
					 }else{
						 finish();
					 }
					 break;
				 }
			}
		};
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
					// Worked case: for .../mtstrade/hotel.do?m=goList2Page&citycode=0571&telno=1,
					// the +9 skips "mtstrade/" and "citycode=" (9 characters each), giving trade
					// "hotel" and city "0571"; a -1 start forces its end index to -1, so the
					// substrings below are skipped.
					int bstart=url.indexOf("mtstrade");
			    	int dstart=bstart==-1?-1:url.indexOf(".do",bstart+9);
			    	int cstart=url.indexOf("citycode=");
			    	int cend=cstart==-1?-1:url.indexOf("&",cstart+9);
			    	// Values are stored only when both were found; a citycode that is the last
			    	// parameter has no trailing & and is not stored, so a later onResume sees no
			    	// change.
			    	if(dstart!=-1&&cend!=-1){
			    	String trade=url.substring(bstart+9, dstart);
			    	String citycode=url.substring(cstart+9, cend);
			    	SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			    	mSpUtil.setwebtrade(trade);
			    	mSpUtil.setwebcityCode(citycode);
			    	}
			    	// Only list pages on the exact service scheme, host and port load in place;
			    	// any other link, even a list page elsewhere, opens in a new WebViewUI screen.
			    	if(url.indexOf("m=goList2Page")!=-1 && isServiceUrl(url)){
			    		view.loadUrl(url);
					 }else{
					   Intent webInt = new Intent(MainWeb2Activity.this,WebViewUI.class);
					   webInt.putExtra("url", url);
					   webInt.putExtra("title", "易沟通");
					   MainWeb2Activity.this.startActivity(webInt);
	                 }
					return true;
				}
    
		});	
		// Exposed to page script as window.demo; its methods are called on a WebView background
		// thread, not the UI thread.
		webView.addJavascriptInterface(new Object(){
			@JavascriptInterface // without it the page's script cannot see the method (API 17+)
			public void startCall(String dest){
				Tools.call(MainWeb2Activity.this.context, dest);
				System.out.println("call"+dest);
			}
			
			@JavascriptInterface
			public void NavOpen(){
				
			}
			
			@JavascriptInterface
			public void NavClose(){
				
			}
			
			@JavascriptInterface
			public void close(){
				// Navigation must happen on the UI thread, so the request goes through handler to
				// the JS_GOBACK case.
				handler.sendEmptyMessage(JS_GOBACK);
			}
			
			@JavascriptInterface
			public String getBDLocation(){
				return "";
			}
		}, "demo");

	}
	@Override
	protected void onResume() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
			String mb=mSpUtil.getBindLnumber();
			String strwebdo=mSpUtil.getwebtrade();
			String strcitycode=mSpUtil.getwebcityCode();
			// An empty stored trade falls back to "restaurant", so the path is never just
			// "/mtstrade/.do".
			int ind=strwebdo.length();
			if (ind<=0)
			{
			  strwebdo="restaurant";	
			}
			// Reloads only on a change, so returning from WebViewUI keeps the current page unless
			// a clicked link stored a new trade or city.
			if((gwebtrace.compareTo(strwebdo)!=0)||(lastcitycode.compareTo(strcitycode)!=0))
		    {				    	
		    	// E.g. trade "hotel", city "0571" gives
		    	// .../mtstrade/hotel.do?m=goList2Page&citycode=0571&telno=…&vcode=…&t=<millis>;
		    	// the time makes each URL distinct.
		    	url = String.format("http://%s:%s/mtstrade/%s.do?m=goList2Page&citycode=%s&telno=%s&vcode=%s&t=%d", 
								"data.service.example", "10080", 
								strwebdo,mSpUtil.getwebcityCode(),mb,mSpUtil.getBindMobphoneCode(),System.currentTimeMillis());
				gwebtrace=strwebdo;
				lastcitycode=mSpUtil.getwebcityCode();
		    	webView.loadUrl(url);
		     }
			 super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every BACK event is consumed, so the system never closes the activity directly; only the
		// first, non-repeated press runs the page script.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
				webView.loadUrl("javascript:$.goBack()");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	/**
	 * A KEYDOWN_BACK broadcast runs the same page goBack script as the BACK key; onReceive runs on
	 * the main thread, so it may call the WebView directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("KEYDOWN_BACK")){
				webView.loadUrl("javascript:$.goBack()");
			}
		}
	};
	
	private boolean isServiceUrl(String url) {
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& "data.service.example".equalsIgnoreCase(uri.getHost())
				&& uri.getPort() == 10080;
	}
	
	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("KEYDOWN_BACK");
		registerReceiver(receiver, myIntentFilter);
	}
}
