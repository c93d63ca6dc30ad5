/*
 * Runs the app's main screen as a WebView that loads the server index page and gives its script a
 * JavaScript bridge named "demo". onCreate clears two stored web values, registers a broadcast
 * receiver, starts a background version check, then sets up the WebView. The version thread and
 * the bridge reach the UI by posting message codes to the shared handler. The bridge methods
 * login, startCall, getAccount and getMobile first ask isAppPage whether the page last reported by
 * the WebViewClient shares scheme, host and port with the index URL. Exit can start from a double
 * back press, an "EXIT" broadcast or a logout-elsewhere broadcast.
 */
package org.obvelia.mtsm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrera.mts.iface.model.User;
import com.ixrera.mtsm2.mobile.DeployUtil;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.ui.ProgressWebView;
import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionHttp;
import com.ixrera.mtsm2.mobile.version.VersionUI;
import com.ixrera.mtsm2.mobile.version.VersionUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.MyActivity;

public class Obvelia extends Activity
{
	private String TAG = getClass().getSimpleName();
	private Logger log = Logger.getLogger(getClass().getName());
	
	public static final boolean release = true;
	
	public static final int FIRST_MENU_ID = Menu.FIRST;  
	public static final int CONFIGURE_MENU_ITEM = Menu.FIRST+1;  
	public static final int ABOUT_MENU_ITEM = Menu.FIRST+2; 
	public static final int EXIT_MENU_ITEM = Menu.FIRST+3; 
	
	/**
	 * Message codes for handler; handleMessage acts only on 101, 103, 201, 202 and 203, so the
	 * other codes that are sent (102, 106, 109) reach it and do nothing.
	 */
	final int MSG_VERSION_NEED_UPDATE = 101;
	final int MSG_VERSION_CHECK_FALSE = 102;
	final int LOGIN_BY_OTHER = 103;
	final int MSG_ADM_LOGSVR_FAULT = 104;
	final int MSG_ADM_LOGSVR_NOUSER = 105;
	final int MSG_VERSION_CHECK_SUCCESS = 106;
	final int MSG_GET_LOGSVR_TIMEOUT = 108;
	final int MSG_VERSION_NEED_UNINSTALL = 109;
	/**
	 * Request codes for startActivityForResult; onActivityResult reacts only to UI_RESULT_WEBUI
	 * with RESULT_OK.
	 */
	final int UI_RESULT_SETTINGUI = 301;
	final int UI_RESULT_WEBUI = 302;
	private final int WEB_LOAD_OK = 201;// web加载完成
    private final int OPEN_UI_SETTING = 202;// 打开设置页面
    private final int OPEN_WEBUI = 203;// 打开WEB页面

	/**
	 * Static reference set in onCreate and used as the context by the version thread, the bridge
	 * methods and the broadcast receiver.
	 */
	public static Context ObveliaContext; //自己.
	public static User m_user;
	
	public static boolean bShowMain = false;
	/**
	 * Back presses counted by dispatchKeyEvent; a timer puts it back to 0 five seconds after the
	 * first press.
	 */
	private int keyBackClickCount = 0;
	private WebView webContainer;
	private ImageView imgCover;
	/**
	 * Written on the main thread by the WebViewClient callbacks and read by bridge methods, which
	 * run on a WebView background thread; volatile so those reads see the latest page.
	 */
	private volatile String currentPageUrl;

	/**
	 * Runs on its own thread and posts exactly one message: with local code 5, a server code of 6
	 * gives MSG_VERSION_NEED_UPDATE carrying the Version, 4 gives MSG_VERSION_NEED_UNINSTALL, 5
	 * gives MSG_VERSION_CHECK_SUCCESS, and a null reply or any exception gives
	 * MSG_VERSION_CHECK_FALSE.
	 */
	Runnable checkVersion = new Runnable() {// 检查是否要升级的
		public void run() {
			/*
			 * 读取当前应用的版本号
			 */
			int currentVersion = VersionUtil.getVerCode(ObveliaContext);
			VersionUtil.getVerName(ObveliaContext);

			/*
			 * 从服务器取最新版本信息
			 */
			Version vObj = null;
			try {
				vObj = VersionHttp.getNewVersion();
				if (vObj == null) {
					handler.sendEmptyMessage(MSG_VERSION_CHECK_FALSE);
					// 取得版本信息失败
					return;
				}
				int newVersion = vObj.getVersionCode();
				if (newVersion > currentVersion) {
					// 构造消息
					Message msgOk = new Message();
					msgOk.what = MSG_VERSION_NEED_UPDATE;
					Bundle data = new Bundle();
					// The key "vObj" must match the one handleMessage reads when it forwards the
					// object to VersionUI.
					data.putSerializable("vObj", vObj);
					msgOk.setData(data);
					handler.sendMessage(msgOk);
				} else if (newVersion < currentVersion) {
					handler.sendEmptyMessage(MSG_VERSION_NEED_UNINSTALL);
				} else {
					handler.sendEmptyMessage(MSG_VERSION_CHECK_SUCCESS);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(MSG_VERSION_CHECK_FALSE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除系统自带的标题栏
		this.setContentView(R.layout.sl_login);
		
		// Assigned before the version thread starts, because that thread reads ObveliaContext
		// straight away.
		ObveliaContext = this;
		
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		mSpUtil.setwebtrade("");
		mSpUtil.setwebcityCode("");
				
		// The receiver registered here is unregistered in exit().
		registerReceiver();
		
		// The result comes back through handler on the main thread, so it can arrive before or
		// after the WebView is set up.
		new Thread(checkVersion).start();
		
		// The cast requires the layout's web_container to be a ProgressWebView, otherwise it
		// throws ClassCastException.
		webContainer = (ProgressWebView) findViewById(R.id.web_container);
		imgCover = (ImageView) findViewById(R.id.img_cover);
		// Must come after both findViewById calls, because initWebView and the WEB_LOAD_OK
		// handling use webContainer and imgCover.
		initWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		WebSettings worldWideWebSettings = webContainer.getSettings();
		    worldWideWebSettings.setJavaScriptEnabled(true);
            // GBK is used only for pages that declare no charset of their own.
            worldWideWebSettings.setDefaultTextEncodingName("GBK");
            worldWideWebSettings.setDomStorageEnabled(true);
            worldWideWebSettings.setBuiltInZoomControls(false);
            worldWideWebSettings.setSupportZoom(false);
            worldWideWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认的缓存模式，根据cache-control决定是否从网络上去拿取数据
            
            worldWideWebSettings.setAppCacheEnabled(true);

            worldWideWebSettings.setDatabaseEnabled(true);
            worldWideWebSettings.setDomStorageEnabled(true);
            String databasePath = getFilesDir().getPath();
            // The geolocation database is kept under the app's private files directory.
            worldWideWebSettings.setGeolocationDatabasePath(databasePath);
            worldWideWebSettings.setGeolocationEnabled(true);

        webContainer.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条显示在内容区域外并覆盖在上面
		webContainer.setWebViewClient(new WebViewClient() { 
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                // Every link loads in this same WebView; returning true stops the system from
                // handing it to another app.
                view.loadUrl(url); 
                return true; 
			} 
			@Override 
			public void onPageStarted(WebView view, String url, Bitmap favicon) { 
				// Both page callbacks record the URL so that isAppPage can check which page is
				// calling the bridge.
				currentPageUrl = url; 
				super.onPageStarted(view, url, favicon); 
			} 
			@Override 
			public void onPageFinished(WebView view, String url) { 
				currentPageUrl = url; 
			} 
			@Override 
			public void onReceivedError(WebView view, int errorCode, 
					String description, String failingUrl) { 
				// Any load error, whatever its code, replaces the page with this fixed message.
				String errorHtml = "<html><body><h3>Connection exception, please check the network!</h3></body></html>";
				switch (errorCode) { 
					case WebViewClient.ERROR_HOST_LOOKUP: 
						view.loadData(errorHtml, "text/html", "UTF-8"); 
						break; 
					default: 
						view.loadData(errorHtml, "text/html", "UTF-8");
						break; 
				} 
			} 
		});

		// webLoaded, openSettingUI and openUrl only post messages to handler and do not touch
		// views from the bridge thread.
		webContainer.addJavascriptInterface(new Object() {
			@JavascriptInterface // without it the page's script cannot see the method (API 17+)
			public void login(String username, String mobile, String password) {
				if (!isAppPage(currentPageUrl)) {
					return;
				}
				SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
				// The same mobile value is stored both as the bind number and as the bind mobile
				// phone.
				mSpUtil.setBindLnumber(mobile);
				mSpUtil.setBindUserName(username);
				mSpUtil.setBindMobphone(mobile);
				Toast.makeText(ObveliaContext, "用户已成功登录", Toast.LENGTH_LONG).show();
			}
			
			@JavascriptInterface
			public void startCall(String dest) {
				if (!isAppPage(currentPageUrl)) {
					return;
				}
				System.out.println("call" + dest);// 通话
				// ACTION_CALL dials at once without a confirmation screen, and Android requires
				// the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", dest, null));
				ObveliaContext.startActivity(intent);
			}
			
			@JavascriptInterface
			public void webLoaded() {
				System.out.println("webLoaded");
				// hidden loading image
				handler.sendEmptyMessage(WEB_LOAD_OK);
			}

			@JavascriptInterface
			public String getAccount() {
				if (!isAppPage(currentPageUrl)) {
					// The page script receives null when the page is not on the index page's
					// origin.
					return null;
				}
				return MtsmApplication.getInstance().getSpUtil().getBindUserName();
			}

			@JavascriptInterface
			public String getMobile() {
				if (!isAppPage(currentPageUrl)) {
					return null;
				}
				return MtsmApplication.getInstance().getSpUtil().getBindMobphone();
			}

			@JavascriptInterface
			public void openSettingUI() {
				handler.sendEmptyMessage(OPEN_UI_SETTING);
			}

			@JavascriptInterface
			public void openUrl(String sUrl) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// The path goes through DeployUtil.egtUrl, the same call that builds the index
				// URL, before handleMessage opens it in WebViewUI.
				data.putString("url", DeployUtil.egtUrl(sUrl));
				msg.setData(data);
				msg.what = OPEN_WEBUI;
				handler.sendMessage(msg);
			}
		}, "demo");
		
		// isAppPage rebuilds this same URL to compare origins, so the two must stay in step.
		String url = DeployUtil.egtUrl("/mtstrade/index.do?m=go");
		System.out.println(url);
		webContainer.loadUrl(url);
	}

	private boolean isAppPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri base = Uri.parse(DeployUtil.egtUrl("/mtstrade/index.do?m=go"));
		Uri page = Uri.parse(pageUrl);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getPort() == page.getPort();
	}
 	
	/* 处理拦截键盘事件 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int KeyAction = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_BACK
			      && KeyAction == KeyEvent.ACTION_DOWN) 
		{
			// The switch uses the value before the increment. The first press sees 0 and shows the
			// toast and starts the timer. A second press within five seconds sees 1 and exits.
			// Later presses see 2 or more and do nothing until the timer resets the count.
			switch(keyBackClickCount++){ 
			case 0:// 第1次按 
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						keyBackClickCount = 0;
					}
					
				}, 5*1000);
				break; 
			case 1:// 第2次按
				exit();
				break; 
			
		   }   
		}
		// The back key is always consumed, on both down and up, so the default back handling never
		// finishes the activity; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}
	
    /**
     * Uses Receiver.mContext and returns "Unknown" while that is null.
     */
    public static String getVersion() {
		return getVersion(Receiver.mContext);
	}
    
	public static String getVersion(Context context) {
		String version = "Unknown";
		if (context == null) {
			return version;
		}
		try {
			PackageInfo packageinfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packageinfo.versionName;

			// For example, "2.1 + dev" becomes "2.1b", and a name without " + " is returned
			// unchanged.
			if (version.contains(" + ")) {
				String ver = version;
				ver = ver.substring(0, ver.indexOf(" + "));
				version = ver + "b";
			}

		} catch (PackageManager.NameNotFoundException e) {
			version = "Unknown";
		}
		return version;
	}

	 /** 
     * 保存错误信息到文件中 
     *  
     * @return 返回文件名称,写入失败时返回null 
     */  
    private String saveCrashInfoToFile(Throwable ex) {  
            // Prints the stack trace of ex and then of each cause in its chain into an in-memory
            // writer.
            Writer info = new StringWriter();  
            PrintWriter printWriter = new PrintWriter(info);  
            ex.printStackTrace(printWriter);  
            Throwable cause = ex.getCause();  
            while (cause != null) {  
                    cause.fillInStackTrace().printStackTrace(printWriter);  
                    cause.printStackTrace(printWriter);  
                    printWriter.print("\r\n");  
                    cause = cause.getCause();  
            }  
            String result = info.toString();  
            printWriter.close();  
            Properties mDeviceCrashInfo = new Properties();  
            String fileName = null;  
            try {  
                    // mDeviceCrashInfo is stored in a private file named exit- plus the current
                    // milliseconds; the method returns that name, or null if the write throws.
                    long timestamp = System.currentTimeMillis();  
                    fileName = "exit-" + timestamp + ".txt";  
                    FileOutputStream trace = this.openFileOutput(fileName,  
                                    Context.MODE_PRIVATE);  
                    mDeviceCrashInfo.store(trace, "");  
                    trace.flush();  
                    trace.close();  
            } catch (Exception e) {  
                    Log.e(TAG, "an error occured while writing exit system", e); 
                    fileName = null;  
            }  
            return fileName;  
    } 
    
    // 停止服务，退出应用程序
	public void exitsystem() {
		// Re-registers the engine with 0, halts it, clears its static reference and stops
		// RegisterService. An exception here goes to saveCrashInfoToFile, and any failure there is
		// swallowed.
		try {
			Receiver.reRegister(0);
			Receiver.halt();
			Receiver.mObveliaEngine = null;

			stopService(new Intent(this, RegisterService.class));
		} catch (Exception e1) {
			try {
				String path = saveCrashInfoToFile(e1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver is no longer registered,
	 * so exit must run at most once per registration.
	 */
	private void exit() {
		exitsystem();
		
		unregisterReceiver(receiver);
		
		this.finish();
	}
    
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and can touch views and start activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WEB_LOAD_OK:
					webContainer.setVisibility(View.VISIBLE);
					imgCover.setVisibility(View.GONE);
					break;
				case OPEN_UI_SETTING:{
					Intent intent = new Intent(ObveliaContext, MyActivity.class);
					startActivityForResult(intent, UI_RESULT_SETTINGUI);
				}
					break;
				case OPEN_WEBUI:{
					Intent intent = new Intent(ObveliaContext, WebViewUI.class);
					Bundle data = msg.getData();
					// Carries the URL that openUrl put in the bundle under "url".
					intent.putExtra("url", data.getString("url"));
					startActivityForResult(intent, UI_RESULT_WEBUI);
				}
					break;
				case MSG_VERSION_NEED_UPDATE:{
					Intent intent = new Intent(ObveliaContext, VersionUI.class);
					intent.putExtra("vObj", msg.getData().getSerializable("vObj"));
					startActivity(intent);
				}
					break;
				case LOGIN_BY_OTHER:
					// A logout elsewhere arrives here from the receiver and closes the app on the
					// main thread.
					exit();
					break;
			}
		}
	};

	/**
	 * "EXIT" calls exit directly, a logout elsewhere goes through handler, "RESTART_PACKAGE" is
	 * matched but does nothing, and "TOAST_INFO" shows the intent's "info" extra.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("EXIT")){ //应用程序退出
                	log.info("--exit begin---");
        			//通知后台服务退出
        			exit();
                }else if(action.equals("android.intent.action.USER_LOGOUT_BYELSEWHERE")){ //多一点登录的情况
        			handler.sendEmptyMessage(LOGIN_BY_OTHER);
                }else if(action.equals("RESTART_PACKAGE")){
                }else if(action.equals("TOAST_INFO")){
                	final String info = intent.getStringExtra("info");
                	Toast.makeText(ObveliaContext, info, Toast.LENGTH_LONG).show();
                }
        }

	};
	
	/**
	 * Listens for the four actions that onReceive tests.
	 */
	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();   
        //添加一条动作  
        myIntentFilter.addAction("EXIT");   
        myIntentFilter.addAction("android.intent.action.USER_LOGOUT_BYELSEWHERE");   
        myIntentFilter.addAction("RESTART_PACKAGE");
        myIntentFilter.addAction("TOAST_INFO");
        
        //注册广播    
        registerReceiver(receiver, myIntentFilter);

		log.info("----------Sipdroid注册广播----------");
	
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the WebViewUI request has an effect: the page's $.loadAttention
		// function is called with the stored bind user name as a quoted string argument.
		switch (resultCode) {// resultCode为回传的标记
		case RESULT_OK:
			switch (requestCode) {
			case UI_RESULT_WEBUI:
				SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
				String account = mSpUtil.getBindUserName();
				webContainer.loadUrl("javascript:$.loadAttention('" + account + "')");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent msg) {  
		System.out.println("+++++++++++++++++++");
        boolean flag = true;  
        switch (keyCode) { 
        case KeyEvent.KEYCODE_MENU:
    		Button exit_btn = (Button) findViewById(R.id.menu_exit);  
    		int visible = exit_btn.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
    		exit_btn.setVisibility(visible);
    		break;
        default:  
            flag = super.onKeyDown(keyCode, msg);  
            break;  
        }  
        return flag;  
    }  
}
