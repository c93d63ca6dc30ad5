/*
 * Runs the main tabbed screen, whose three tabs each host an activity: MainWebActivity,
 * MainWeb2Activity and MyActivity. onCreate clears two stored web values, builds the tabs,
 * registers a broadcast receiver and starts a background version check, which reports back to
 * handler with a message code. A double back press within five seconds, an "EXIT" broadcast or a
 * logout-elsewhere broadcast leads to exit. exit stops the engine and RegisterService, unregisters
 * the receiver and finishes the activity.
 */
package org.obvelia.mtsm.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.model.User;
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
import org.obvelia.mtsm.MainWeb2Activity;
import org.obvelia.mtsm.MainWebActivity;
import org.obvelia.mtsm.MyActivity;

/**
 * 主界面
 */
public class Obvelia1 extends TabActivity
{
	private String TAG = getClass().getSimpleName();
	private Logger log = Logger.getLogger(getClass().getName());
	
	public static final boolean release = true;
	
	/**
	 * Taken from TabActivity in initView; the three TabSpec fields are built from it.
	 */
	private TabHost tabhost;
	
	private TabHost.TabSpec first;
	private TabHost.TabSpec second;
	private TabHost.TabSpec third;	
	
	public static final int FIRST_MENU_ID = Menu.FIRST;  
	public static final int CONFIGURE_MENU_ITEM = Menu.FIRST+1;  
	public static final int ABOUT_MENU_ITEM = Menu.FIRST+2; 
	public static final int EXIT_MENU_ITEM = Menu.FIRST+3; 
	
	/**
	 * Message codes for handler; handleMessage acts only on 101 and 103, so other codes the
	 * version thread sends do nothing.
	 */
	final int MSG_VERSION_NEED_UPDATE = 101;
	final int MSG_VERSION_CHECK_FALSE = 102;
	final int LOGIN_BY_OTHER = 103;
	final int MSG_ADM_LOGSVR_FAULT = 104;
	final int MSG_ADM_LOGSVR_NOUSER = 105;
	final int MSG_VERSION_CHECK_SUCCESS = 106;
	final int MSG_GET_LOGSVR_TIMEOUT = 108;
	final int MSG_VERSION_NEED_UNINSTALL = 109;

	public static Context ObveliaContext; //自己.
	public static User m_user;
	
	public static boolean bShowMain = false;

	/**
	 * Back presses counted by dispatchKeyEvent; a timer puts it back to 0 five seconds after the
	 * first press.
	 */
	private int keyBackClickCount = 0;

	/**
	 * On its own thread, compares the local version code with the server's. For example, with
	 * local 5, server 6 posts MSG_VERSION_NEED_UPDATE with the Version under "vObj", 4 posts
	 * MSG_VERSION_NEED_UNINSTALL and 5 posts MSG_VERSION_CHECK_SUCCESS. A null reply or an
	 * exception posts MSG_VERSION_CHECK_FALSE.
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

	private void initView()
	{		
		tabhost = this.getTabHost();
		     
		tabhost = this.getTabHost();
        
		// The tag strings "first", "second" and "third" are the ids that OnTabChangeListener
		// receives.
		first = tabhost.newTabSpec("first");
        second = tabhost.newTabSpec("second");
        third = tabhost.newTabSpec("third");
        
        first.setIndicator(createContent("发现", R.drawable.first_tab));
        second.setIndicator(createContent("易沟通", R.drawable.two_tab));
        third.setIndicator(createContent("我的", R.drawable.third_tab));
        
        // Each tab runs the given activity inside the tab host instead of showing a view.
        first.setContent(new Intent(this, MainWebActivity.class));
        second.setContent(new Intent(this, MainWeb2Activity.class));
        third.setContent(new Intent(this, MyActivity.class));
            
        this.tabhost.addTab(first);
        this.tabhost.addTab(second);
        this.tabhost.addTab(third);
        
        // Index 0 opens the "发现" tab with MainWebActivity.
        tabhost.setCurrentTab(0);
        
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				
			}
		});
	}
	
	/**
	 * Inflates tabwidget with no parent, sets the label text, and sets the icon as the ImageView
	 * background rather than its source.
	 */
	private View createContent(String text, int resid){
		
		View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null, false);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.img_name);
		
		tv_name.setText(text);
		iv_icon.setBackgroundResource(resid);
		
		return view;
	}
	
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
		
		// Builds the tabs after setContentView, because initView calls getTabHost.
		initView();
		
		registerReceiver();	
		
		new Thread(checkVersion).start();
	}
	
	
	
 	
	/* 处理拦截键盘事件 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int KeyAction = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_BACK
			      && KeyAction == KeyEvent.ACTION_DOWN) 
		{
			// The switch uses the value before the increment. The first press sees 0, shows the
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
		// The back key is consumed on both down and up, so the default back handling never
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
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
	 * Built as a field on the main thread, so it can start VersionUI and call exit safely from
	 * messages posted by other threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {	
				case MSG_VERSION_NEED_UPDATE:{
					Intent intent = new Intent(ObveliaContext, VersionUI.class);
					intent.putExtra("vObj", msg.getData().getSerializable("vObj"));
					startActivity(intent);
				}
					break;
				case LOGIN_BY_OTHER:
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
