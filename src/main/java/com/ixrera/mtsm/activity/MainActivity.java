package com.ixrera.mtsm.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrera.mtsm.activity.tour.TourMainActivity;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.fragment.FragmentFactory;
import com.ixrera.mtsm.fragment.WebViewFragment;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm.service.SipOnlineService;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.PrintServiceUtils;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.NoScrollViewPager;
import com.ixrera.mtsm.widget.dialog.PaymentSuccDialog;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.service.ServiceUtil;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionHttp;
import com.ixrera.mtsm2.mobile.version.VersionUI;
import com.ixrera.mtsm2.mobile.version.VersionUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yiqiao.app.R;

import java.util.List;

import org.obvelia.mtsm.ui.LogMtscActivity;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.RegisterService;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	protected static final int CHOSE_CROUP_REQUSET = 3;
	protected static final int UNREGIST_SUCCESS = 4;
	protected static final int CHOSE_CROUP_SUCCESS = 2;
	protected static final int CHOSE_CROUP_FALSE = 1;
	private PopupWindow corpPopupWindow;
	private TextView unread_record_num;
	private Handler handler;
	private ProgressDialog progressDialog;
	private BroadcastReceiver receiver;
	private Receiver receiver2;
	private NoScrollViewPager viewPager;
	private MyAdapter viewPagerAdapter;
	private View actionbar_waring;
	private LinearLayout select;
	private View service;
	private View egot;
	private View setting;
	private ImageView service_image;
	private ImageView egot_image;
	private ImageView setting_image;
	private TextView service_text;
	private TextView egot_text;
	private TextView setting_text;
	private boolean isWebFragment;
	private static final int SERVER_CONNECT = 205;
	private static final int SERVER_DISCONNECT = 206;
	private static final int NET_CONNECT = 202;
	private static final int NET_DISCONNECT = 203;
	protected final int VALIDATE_COMPLATE = 5;
	protected final int VALIDATE_FAILED = 6;
	protected final int MSG_VERSION_NEED_UPDATE = 7;
	protected final int UPDATA_UNREAD_RECORD = 8;
	OrdersDao odao = new OrdersDao();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actionBar = true;
		titleText = "返回";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_main);
		initRes();
		initHandler();
		initView();
		refreshMsgNum();
		registerReceiver();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHOSE_CROUP_FALSE:
					progressDialog.dismiss();
					UIUtils.makeToakt("获取多企业列表失败或您只有一个企业帐号");
					break;
				case CHOSE_CROUP_SUCCESS:
					progressDialog.dismiss();
					Intent intent = new Intent(UIUtils.getContext(),
							ChoseCropActivity.class);
					intent.putExtras(msg.getData());
					startActivity(intent);
					MainActivity.this.finish();
					break;
				case CHOSE_CROUP_REQUSET:
					break;
				case UNREGIST_SUCCESS:
					BroadcastManager.cancelNewOrderNotifi();
					Bundle bundle = (Bundle) msg.obj;
					Intent exitsipintent = new Intent(UIUtils.getContext(),
							LogMtscActivity.class);
					bundle.putBoolean("main_chose_courp", true);
					exitsipintent.putExtras(bundle);
					startActivity(exitsipintent);
					MainActivity.this.finish();
					break;
				case VALIDATE_COMPLATE:
					Bundle b = msg.getData();
					String corpID = b.getString("corpId");
					String account = b.getString("account");
					String password = b.getString("pwd");
					String vcode = b.getString("vcode");
					Intent intent1 = new Intent(MainActivity.this,
							WebViewUI.class);
					StringBuffer url = new StringBuffer(
							"http://portal.example:10080/officeAction!goWorkOrderTypeList.action?loginSource=mobleLogin");
					url.append("&corpId=").append(corpID);
					url.append("&account=").append(account);
					url.append("&pwd=").append(Uri.encode(password));
					url.append("&vcode=").append(vcode);
					intent1.putExtra("url", url.toString());
					intent1.putExtra("title", "录单");
					intent1.putExtra("showTitle", true);
					startActivity(intent1);

					break;
				case VALIDATE_FAILED:
					UIUtils.makeToakt("认证失败");
					break;
				case MSG_VERSION_NEED_UPDATE:
					Bundle bundle2 = msg.getData();
					Intent update = new Intent(getApplicationContext(),
							VersionUI.class);
					Version version = (Version) bundle2.get("vObj");
					update.putExtra("vObj", version);
					startActivity(update);
					break;
				case UPDATA_UNREAD_RECORD:
					int msgNum = msg.getData().getInt("msgNum");
					if (msgNum > 0 && msgNum < 100) {
						unread_record_num.setVisibility(View.VISIBLE);
						unread_record_num.setText(String.valueOf(msgNum));
					} else if (msgNum >= 100) {
						unread_record_num.setVisibility(View.VISIBLE);
						unread_record_num.setText("+");
					} else {
						unread_record_num.setVisibility(View.GONE);
					}
					break;
				case SERVER_CONNECT:
					BroadcastManager.serverConnect();
					break;
				case SERVER_DISCONNECT:
					UIUtils.makeToakt("正在与服务器建立连接");
					BroadcastManager.serverDisconnect();
					Receiver.ExceptioninitApplication(UIUtils.getContext());
					break;
				case NET_CONNECT:
					BroadcastManager.netConnect();
					break;
				case NET_DISCONNECT:
					UIUtils.makeToakt("网络不通畅");
					BroadcastManager.netDisconnect();
					break;

				default:
					break;
				}
			}

		};
	}

	private void initView() {
		FragmentFactory.clearMainFragment();
		View actionbar_ludan = findViewById(R.id.actionbar_ludan);
		actionbar_ludan.setOnClickListener(this);
		View actionbar_tour = findViewById(R.id.actionbar_tour);
		actionbar_tour.setOnClickListener(this);
		View corp_list = findViewById(R.id.corp_list);
		corp_list.setOnClickListener(this);
		actionbar_waring = findViewById(R.id.actionbar_waring);
		actionbar_waring.setOnClickListener(this);

		viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
		viewPagerAdapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOffscreenPageLimit(2); // 左右缓存页面数

		viewPager.setScanScroll(false); // 设置viewPager不可滑动
		progressDialog = new ProgressDialog(this, R.style.Dialog);
		progressDialog.setMessage("正在获取企业列表");
		setBottomIndicator();
		hideSeach();
		if (isWebFragment) {
			WebViewFragment webViewFragment = (WebViewFragment) FragmentFactory
					.getFragment(0, isWebFragment);
			new_actionbar_back.setOnClickListener(webViewFragment);
			showTitleBack();
			hideTitleLuDan();
			unread_record_num.setVisibility(View.GONE);
		}
	}

	private void initRes() {
		// 检查新版本
		CheckVersion checkVersion = new CheckVersion();
		putThread(checkVersion);
		Intent intent2 = new Intent(this, SipOnlineService.class); // 核查sip在线人员service
		startService(intent2);
		PrintServiceUtils.getInstance(this).connectionPrintService(this);
		isWebFragment = MtsmApplication.getSharePreferenceUtil().getManageApp();
		
		openOtherPush();
		LiteOrmDBUtil.createDb();
	}

	private void refreshMsgNum() {
		if (!isWebFragment) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					OrdersDao odao = new OrdersDao();
					int msgNum = odao.getMsgNum();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("msgNum", msgNum);
					msg.setData(bundle);
					msg.what = UPDATA_UNREAD_RECORD;
					handler.sendMessage(msg);
				}
			};
			putThread(runnable);
		}
	}

	private void setBottomIndicator() {
		select = (LinearLayout) findViewById(R.id.select);
		service = findViewById(R.id.service);
		egot = findViewById(R.id.egot);
		setting = findViewById(R.id.setting);
		service_image = (ImageView) findViewById(R.id.service_image);
		egot_image = (ImageView) findViewById(R.id.egot_image);
		setting_image = (ImageView) findViewById(R.id.setting_image);
		service_text = (TextView) findViewById(R.id.service_text);
		egot_text = (TextView) findViewById(R.id.egot_text);
		setting_text = (TextView) findViewById(R.id.setting_text);
		unread_record_num = (TextView) findViewById(R.id.unread_record_num);

		service_image.setBackgroundResource(R.drawable.fuwu_select);
		service_text.setTextColor(0xffffab19);
		setBottomIndicatorListener(service);
		setBottomIndicatorListener(egot);
		setBottomIndicatorListener(setting);
	}

	private void setBottomIndicatorListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.service:
					viewPager.setCurrentItem(0);
					gotoFirstFragment();
					break;
				case R.id.egot:
					viewPager.setCurrentItem(1);
					gotoSecondFragment();
					break;
				case R.id.setting:
					viewPager.setCurrentItem(2);
					gotoThirdFragment();
					break;
				default:
					break;
				}
			}
		});
	}

	private void registerReceiver() {
		receiver = new MainReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("EXIT");
		myIntentFilter.addAction("MSG_COUNT_CHANGE");
		myIntentFilter.addAction("new_order_history");
		myIntentFilter.addAction("egt_money");
		myIntentFilter.addAction("main_activity_show_indicator");
		myIntentFilter.addAction("main_activity_hide_indicator");
		myIntentFilter.addAction("main_activity_show_actionbar_waring");
		myIntentFilter.addAction("main_activity_hide_actionbar_waring");

		registerReceiver(receiver, myIntentFilter);
		// 注册网络监听广播
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		receiver2 = new Receiver();
		registerReceiver(receiver2, intentfilter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AddressUpdataUtils.updataTongxunlu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_more_popup_item1:// 订单处理

			corpPopupWindow.dismiss();
			firstFragmentShowOrderDispose();

			break;
		case R.id.actionbar_more_popup_item2:// 行政办公

			corpPopupWindow.dismiss();
			firstFragmentShowOA();
			break;
		case R.id.corp_list:
			progressDialog.show();

			final Thread chose_corp_thread = new Thread(new Runnable() {
				@Override
				public void run() {
					DataFromSoap soap = new DataFromSoap();
					GetUserCorpResult getUserCorpResult = soap.getUserCorp(MtsmApplication.getSharePreferenceUtil().getLoginId(),
							MtsmApplication.getSharePreferenceUtil().getPassword());
					if (getUserCorpResult.result == 0
							&& getUserCorpResult.usercorp != null) {
						if(1 == getUserCorpResult.usercorp.size()){
							handler.sendEmptyMessage(CHOSE_CROUP_FALSE);
						}else{
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putSerializable("userCorpList",
									getUserCorpResult.usercorp);
							message.setData(bundle);
							message.what = CHOSE_CROUP_SUCCESS;
							handler.sendMessage(message);
						}
					} else {
						handler.sendEmptyMessage(CHOSE_CROUP_FALSE);
					}

				}

			});
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					chose_corp_thread.interrupt();
				}
			});
			chose_corp_thread.start();
			break;
		case R.id.actionbar_ludan:
			Intent intent = new Intent(this, WebViewUI.class);
			intent.putExtra("url",
					"http://portal.example:10080/mobileLogin.jsp?urlType=1");
			intent.putExtra("title", "录单");
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		case R.id.actionbar_more:
			showCorpPopupWindow(v);
			break;
		case R.id.actionbar_tour:
			startActivity(new Intent(getApplicationContext(),
					TourMainActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && isWebFragment) {
			WebViewFragment frag = (WebViewFragment) viewPagerAdapter.getItem(0);
			String webUrl = frag.getUrl();
			if (!webUrl
					.startsWith("http://portal.example:10080/redirectionAction!mobileRedirection.action?loginSource=mobleLogin&urlType=4")) {
				((WebViewFragment) viewPagerAdapter.getItem(0)).goBackWebUrl();
				return handled;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOSE_CROUP_REQUSET:
			if (data != null) {
				progressDialog.setMessage("正在退出当先帐号...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putAll(data.getExtras());
						exitsip(bundle);
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}

	private void exitsip(Bundle bundle) {
		try {
			Receiver.reRegister(0);
			Receiver.halt();
			Receiver.mObveliaEngine = null;
			stopService(new Intent(UIUtils.getContext(), RegisterService.class)); // 退出sip
			ServiceUtil.cancelTimerService(UIUtils.getContext());
			MtsmApplication.getInstance().closeOtherPush();
		} finally {
			Message msg = new Message();
			msg.what = UNREGIST_SUCCESS;
			msg.obj = bundle;
			handler.sendMessage(msg);
		}

	}

	public void alertUpData(final Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("有新版客户端,请升级");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent update = new Intent(MainActivity.this, VersionUI.class);
				update.putExtra("bundle", bundle);
				startActivity(update);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 300;
		params.height = 200;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	class CheckVersion implements Runnable {

		@Override
		public void run() {
			try {
				int versionCode = VersionUtil
						.getVerCode(MainActivity.this);
				Version newVersion = VersionHttp.getNewVersion();
				if (newVersion != null
						&& newVersion.getVersionCode() > versionCode) {
					Message msg = new Message();
					msg.what = MSG_VERSION_NEED_UPDATE;
					Bundle bundle = new Bundle();
					bundle.putSerializable("vObj", newVersion);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				UIUtils.makeToakt(UIUtils.getString(R.string.check_version_failed));
				e.printStackTrace();
			}
		}

	}

	private void openOtherPush() {
			if (shouldInit()) {
				MiPushClient.registerPush(UIUtils.getContext(),
						"YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		}
	}
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myTid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	class MyAdapter extends FragmentStatePagerAdapter {
		private String[] mTabNames = UIUtils.getStringArray(
				R.array.tab_names);

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabNames[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = FragmentFactory.getFragment(position,
					isWebFragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mTabNames.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	public void hideBottomIndicator() {
		if (select.getVisibility() == View.VISIBLE) {
			select.setVisibility(View.GONE);
		}
	}

	private void showBottomIndicator() {
		if (select.getVisibility() == View.GONE) {
			select.setVisibility(View.VISIBLE);
		}
	}

	private void hideActionBarWaring() {
		if (actionbar_waring.getVisibility() == View.VISIBLE) {
			actionbar_waring.setVisibility(View.GONE);
		}
	}

	public void showActionBarWaring() {
		if (actionbar_waring.getVisibility() == View.GONE) {
			actionbar_waring.setVisibility(View.VISIBLE);
		}
	}

	class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.isEmpty(action)) {
				// SIP stays registered while the phone sleeps, so that incoming VoIP calls still ring.
				if (action.equals("MSG_COUNT_CHANGE")
						|| action.equals("new_order_history")) {
					refreshMsgNum();
				} else if (action.equals("egt_money")) {
					PaymentSuccDialog paymentSuccDialog = new PaymentSuccDialog(
							MainActivity.this);
					paymentSuccDialog.show();
					paymentSuccDialog.setContent(intent
							.getStringExtra("content"));
				} else if (action.equals("main_activity_show_indicator")) {
					showBottomIndicator();
				} else if (action.equals("main_activity_hide_indicator")) {
					hideBottomIndicator();
				} else if (action.equals("main_activity_show_actionbar_waring")) {
					showActionBarWaring();
				} else if (action.equals("main_activity_hide_actionbar_waring")) {
					hideActionBarWaring();
				}
			}
		}

	}

	private void showCorpPopupWindow(View v) {
		View contentView = UIUtils.inflateView(R.layout.actionbar_more_popup);
		View actionbar_more_popup_item1 = contentView
				.findViewById(R.id.actionbar_more_popup_item1);
		actionbar_more_popup_item1.setOnClickListener(this);
		View actionbar_more_popup_item2 = contentView
				.findViewById(R.id.actionbar_more_popup_item2);
		actionbar_more_popup_item2.setOnClickListener(this);
		corpPopupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		corpPopupWindow.setTouchable(true);
		corpPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 点击处理
					v.performClick();
				}

				return false;
			}
		});
		// popupWindow菜单项偏移量
		int viewWidth = v.getWidth();
		Rect rect = new Rect();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		rect.left = location[0];
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		corpPopupWindow.showAsDropDown(v, rect.left - viewWidth / 2 - width, 0);

	}

	private void gotoFirstFragment() {
		service_image.setBackgroundResource(R.drawable.fuwu_select);
		egot_image.setBackgroundResource(R.drawable.egot_normal);
		setting_image.setBackgroundResource(R.drawable.set_normal);
		service_text.setTextColor(0xffffab19);
		egot_text.setTextColor(0xff7b7f83);
		setting_text.setTextColor(0xff7b7f83);
		showActionbaMore();
		hideSeach();
		if (isWebFragment) {
			showTitleBack();
		} else {
			showTitleLuDan();
		}

	}

	private void gotoSecondFragment() {
		service_image.setBackgroundResource(R.drawable.fuwu_normal);
		egot_image.setBackgroundResource(R.drawable.egot_select);
		setting_image.setBackgroundResource(R.drawable.set_normal);
		service_text.setTextColor(0xff7b7f83);
		egot_text.setTextColor(0xffffab19);
		setting_text.setTextColor(0xff7b7f83);
		hideActionbaMore();
		showSeach();
		if (isWebFragment) {
			hideTitleBack();
		} else {
			hideTitleLuDan();
		}
	}

	private void gotoThirdFragment() {
		service_image.setBackgroundResource(R.drawable.fuwu_normal);
		egot_image.setBackgroundResource(R.drawable.egot_normal);
		setting_image.setBackgroundResource(R.drawable.set_select);
		service_text.setTextColor(0xff7b7f83);
		egot_text.setTextColor(0xff7b7f83);
		setting_text.setTextColor(0xffffab19);
		hideActionbaMore();
		hideSeach();
		if (isWebFragment) {
			hideTitleBack();
		} else {
			hideTitleLuDan();
		}

	}

	private void firstFragmentShowOrderDispose() {
		isWebFragment = true;
		showTitleBack();
		hideTitleLuDan();
		showBottomIndicator();
		WebViewFragment webViewFragment = null;
		webViewFragment = (WebViewFragment) FragmentFactory.getFragment(0,
				isWebFragment);
		new_actionbar_back.setOnClickListener(webViewFragment);
		viewPagerAdapter.notifyDataSetChanged();
	}

	private void firstFragmentShowOA() {
		isWebFragment = false;
		hideTitleBack();
		showTitleLuDan();
		showBottomIndicator();
		viewPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (receiver2 != null) {
			unregisterReceiver(receiver2);
		}
		super.onDestroy();
	}

}
