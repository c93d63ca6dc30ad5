/*
 * Shows a service menu as a list and sends each tap to a web page, a native screen or a logout.
 * onCreateView reads the manageApp preference once. That flag picks which of two fixed item lists
 * fills datas and which click handler onItemClick uses, so list order and switch cases must stay
 * aligned by position. ServiceAdapter draws datas with labels and drawables looked up by name.
 * Exiting goes through a confirm dialog, then a background thread that clears preferences and
 * stops push, SIP and services, and then a weakly referenced Handler that closes the dialog and
 * finishes the activity.
 */
package com.ixrera.mtsm.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.setting.ProjectFroWorkActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.service.ServiceUtil;
import com.ixrera.mtsm2.mobile.setting.SelfContactInfoUI2;
import com.ixrera.mtsm2.mobile.setting.VersionUI;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.RegisterService;

public class ServiceFragment extends Fragment implements AdapterView.OnItemClickListener{
	private Context mcontext;
	private ProgressDialog progressDialog;
	/**
	 * Backing list shared by the adapter and the click handlers; each map holds a "name" label and
	 * an "icon" drawable name, and positions in it are what the click switches act on.
	 */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private String corpID,userID;
	/**
	 * Read once per view creation; it decides both which item list is shown and which click
	 * handler runs, so the two always correspond.
	 */
	private boolean manageApp;

	/**
	 * Suffixes appended to the wechat_manage_url string resource to pick a page; for example the
	 * customer entry opens that base string followed by "9".
	 */
	private final String HOTELROME_MANAGE = "5", SHARE="6", MERCHANDISE_CONTROL="7",CORP_SETTING="8",MANAGE_CUSTOMER="9", YIQIAO_CLOUD="10";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View sl_shezhi = UIUtils.inflateView(R.layout.sl_shezhi);
		mcontext = getActivity();
		// Cleared first because the fragment instance outlives its view; recreating the view would
		// otherwise append every item a second time.
		datas.clear();
		manageApp = MtsmApplication.getSharePreferenceUtil().getManageApp();
		if(manageApp) {
			datas.addAll(getManageServiceDatas());
		} else {
			datas.addAll(getCorpServiceDatas());	  
		}
		initView(sl_shezhi);
		// Query parts are rebuilt on every view creation, so a changed corp or user id in
		// preferences is picked up the next time the view is created.
		appendURL();
		return sl_shezhi;
	}

	/**
	 * Builds the two query pieces used by the service-maintenance item: corpID starts with "?" and
	 * userID with "&", so they must be appended in that order to a URL that has no query yet,
	 * giving for example "...action?corpId=12&userId=34".
	 */
	private void appendURL() {
		corpID = "?corpId="+MtsmApplication.getSharePreferenceUtil().getCorpId();
		userID = "&userId="+MtsmApplication.getSharePreferenceUtil().getUserId();
	}

	/**
	 * Initialization controls
	 */
	private void initView(View sl_shezhi) {
		ListView listview = (ListView) sl_shezhi.findViewById(R.id.listView);
		ServiceAdapter serviceAdapter = new ServiceAdapter();
		listview.setAdapter(serviceAdapter);
		listview.setOnItemClickListener(this);	
	}

	/**
	 * Reads the outer datas list directly on every call rather than keeping its own copy.
	 */
	class ServiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only when no view is passed in; otherwise the cached holder is reused so
			// findViewById is skipped.
			if (convertView == null) {
				convertView = UIUtils.inflateView(R.layout.servicefragment_item);

				h = new ViewHolder();
				h.image = (ImageView) convertView.findViewById(R.id.image);
				h.text = (TextView) convertView.findViewById(R.id.text);

				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			h.text.setText(datas.get(position).get("name"));
			String iconName = datas.get(position).get("icon");
			// An empty icon name skips the lookup and leaves the image view unchanged.
			if (!iconName.isEmpty() ) {
				// Resolves the icon by resource name at runtime, so each "icon" value must equal a
				// drawable name in this package.
				int resid = mcontext.getResources().getIdentifier(iconName, "drawable", mcontext.getPackageName());
				h.image.setImageResource(resid);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}

	/**
	 * Exit system
	 */
	private void exitsystem() {
		// Shown before the worker starts and dismissed by the handler when FINISH arrives.
		progressDialog = new ProgressDialog(getActivity(), R.style.Dialog);
		progressDialog.setMessage("正在退出");
		progressDialog.show();
		// Teardown runs off the main thread; the UI work at the end is handed back through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					clearSP();
					MtsmApplication.getInstance().closeOtherPush();
					MtsmApplication.getInstance().setLogined(false);
					BroadcastManager.exit();
					BroadcastManager.cancelNewOrderNotifi();
					// The SIP engine is expired and re-registered with 0 before it is halted and
					// dropped. Setting it to null last keeps the earlier calls from hitting a null
					// engine. Without an engine (the SIP login failed) the other steps still run.
					if (Receiver.mObveliaEngine != null) Receiver.mObveliaEngine.expire();
					Receiver.reRegister(0);
					Receiver.halt();
					Receiver.mObveliaEngine = null;	
					mcontext.stopService(new Intent(mcontext,RegisterService.class));
					
					ServiceUtil.cancelTimerService(mcontext);
					DataFromSoap dataFromSoap = new DataFromSoap();
					dataFromSoap.setAndroidEx("", 0);
				} finally {
					// Sent from finally so the progress dialog is closed and the activity finished
					// even if a teardown step throws.
					handler.sendEmptyMessage(FINISH);
				}
			}
		}).start();
	}

	/**
	 * Resets the reload and auto-login flags and blanks the stored user id.
	 */
	private void clearSP() {
	    SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
	    mSpUtil.setreloadapp(false);
		mSpUtil.setAutoLogin(false);
		mSpUtil.setUserId("");
	}

	/**
	 * Created with the fragment, so the handler is bound to the looper of the thread that
	 * constructs the fragment, and handleMessage runs there.
	 */
	private MyHandler handler = new MyHandler(this);
	private static final int FINISH = 0;// close current activity
	/**
	 * Static with a weak reference so a pending message does not keep the fragment alive; if the
	 * fragment is gone, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ServiceFragment> mFragment;

		public MyHandler(ServiceFragment activity) {
			mFragment = new WeakReference<ServiceFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ServiceFragment activity = mFragment.get();
			if (activity != null) {
				switch (msg.what) {
				case FINISH:
					// Closes the dialog opened by exitsystem, then finishes the activity through
					// the application.
					activity.progressDialog.dismiss();
					MtsmApplication.getInstance().finishActivity();
					break;
				}
			}
		}
	}

	/**
	 * Six items for the non-manage mode; whenHotelItemClick acts by position only, so their order
	 * must match its cases 0 to 5.
	 */
	public ArrayList<HashMap<String, String>> getCorpServiceDatas() {
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put("name", "企业大数据");
		hashMap.put("icon", "shujutongji");
		datas.add(hashMap);
				
		hashMap = new HashMap<String,String>();
		hashMap.put("name", "服务系统");
		hashMap.put("icon", "fuwuxitong");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "工作项目");
		hashMap.put("icon", "gonguoxiangmu");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "个人设置");
		hashMap.put("icon", "gerenshezhi");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "版本");
		hashMap.put("icon", "version_new");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "退出");
		hashMap.put("icon", "tuichu_new");
		datas.add(hashMap);
		
		return datas;
		
	}
	
	/**
	 * Eight items for manage mode, matched by position to cases 0 to 7 of whenManageItemClick; the
	 * last entry is the exit.
	 */
	public ArrayList<HashMap<String, String>> getManageServiceDatas() {
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put("name", "客房管理");
		hashMap.put("icon", "kefangguanli");
		datas.add(hashMap);
				
		hashMap = new HashMap<String,String>();
		hashMap.put("name", "分享");
		hashMap.put("icon", "fenxiang_7517");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "客户管理");
		hashMap.put("icon", "kehuguanli_7517");
		datas.add(hashMap);
		
		hashMap = new HashMap<String,String>();
		hashMap.put("name", "商品管理");
		hashMap.put("icon", "shangpinguanli_7517");
		datas.add(hashMap);
		
		hashMap = new HashMap<String,String>();
		hashMap.put("name", "企业信息");
		hashMap.put("icon", "qiyexinxi_7517");
		datas.add(hashMap);
		hashMap = new HashMap<String,String>();
		hashMap.put("name", "个人信息");
		hashMap.put("icon", "gerenxinxi_7517");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "星河云服务");
		hashMap.put("icon", "yiqiaoyunfuwu_7517");
		datas.add(hashMap);

		hashMap = new HashMap<String,String>();
		hashMap.put("name", "退出");
		hashMap.put("icon", "tuichu_7517");
		datas.add(hashMap);
		
		return datas;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Dispatch uses the same flag that chose the list, so positions are read against the list
		// actually shown.
		if(manageApp){
			whenManageItemClick(position);
		} else {
			whenHotelItemClick(position);
		}
	}

	private void whenManageItemClick(int position) 
	{
		switch (position)
		{
		case 0://客房管理
			Intent intent0 = new Intent(mcontext,WebViewUI.class);
			// Each web entry joins the base URL resource with one suffix constant and opens it in
			// WebViewUI with a title and showTitle set.
			intent0.putExtra("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + HOTELROME_MANAGE).toString());
			intent0.putExtra("title", "客房管理");
			intent0.putExtra("showTitle", true);
			startActivity(intent0);
			break;
		case 1://分享
			Intent intent1 = new Intent(mcontext,WebViewUI.class);
			intent1.putExtra("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + SHARE).toString());
			intent1.putExtra("title", "分享");
			intent1.putExtra("showTitle", true);
			startActivity(intent1);
			break;
		case 2://客户管理
			Intent intent2 = new Intent(mcontext,WebViewUI.class);
			intent2.putExtra("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + MANAGE_CUSTOMER).toString());
			intent2.putExtra("title", "客户管理");
			intent2.putExtra("showTitle", true);
			startActivity(intent2);
			break;
		case 3://商品管理
			Intent intent3 = new Intent(mcontext,WebViewUI.class);
			intent3.putExtra("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + MERCHANDISE_CONTROL).toString());
			intent3.putExtra("title", "商品管理");
			intent3.putExtra("showTitle", true);
			startActivity(intent3);
			break;
		case 4://企业信息
			Intent intent4 = new Intent(mcontext,WebViewUI.class);
			intent4.putExtra("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + CORP_SETTING).toString());
			intent4.putExtra("title", "企业信息");
			intent4.putExtra("showTitle", true);
			startActivity(intent4);
			break;
		case 5://个人信息
			// Opens a native screen instead of a web page, with no extras.
			Intent intent5 = new Intent(mcontext,SelfContactInfoUI2.class);
			startActivity(intent5);
			break;
		case 6://云服务
			Intent intent6 = new Intent(mcontext,WebViewUI.class);
			intent6.putExtra("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + YIQIAO_CLOUD).toString());
			intent6.putExtra("title", "星河云服务");
			intent6.putExtra("showTitle", true);
			startActivity(intent6);
			break;

		// Last position; confirmation happens in exitApp before anything is stopped.
		case 7://退出
			exitApp();
			break;
		}
	}

	private void whenHotelItemClick(int position) 
	{
		switch (position)
		{
		case 0://订单
			Intent intent0 = new Intent(mcontext,WebViewUI.class);
			// Opens a fixed address with no query parts appended.
			StringBuffer buffer0 = new StringBuffer("http://www.portal-host.example:10080/mobileLogin.jsp?urlType=2");
			intent0.putExtra("url", buffer0.toString());
			intent0.putExtra("title", "订单");
			intent0.putExtra("showTitle", true);
			startActivity(intent0);
			break;
		case 1://公众号维护
			Intent intent1 = new Intent(mcontext,WebViewUI.class);
			StringBuffer buffer1 = new StringBuffer("http://www.portal-host.example:10080/mtsservice/merchantAction!goMerchantIndex.action");
			// Adds corpID and then userID from appendURL; the order matters because only corpID
			// carries the "?".
			buffer1.append(corpID).append(userID);
			intent1.putExtra("url", buffer1.toString());
			intent1.putExtra("title", "公众号维护");
			intent1.putExtra("showTitle", true);
			startActivity(intent1);
			break;
		case 2://工作项目
			Intent intent2 = new Intent(mcontext,ProjectFroWorkActivity.class);
			startActivity(intent2);
			break;
		case 3://个人信息
			Intent intent3 = new Intent(mcontext,SelfContactInfoUI2.class);
			startActivity(intent3);
			break;
		case 4://版本
			Intent intent4 = new Intent(mcontext,VersionUI.class);
			startActivity(intent4);
			break;
		case 5://退出
			exitApp();
			break;
		}
		
		
	}
	
	/**
	 * Asks for confirmation before logging out; only the positive button starts exitsystem, and
	 * the negative one just closes the dialog.
	 */
	private void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 1);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("你确定要退出吗？");
		builder.setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Auto-login is turned off here on the main thread as well as in clearSP
						// on the worker thread.
						MtsmApplication.getInstance().getSpUtil().setAutoLogin(false);
						exitsystem();
					}
				});
		builder.setNegativeButton(
				"取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		// Window size is set on the created dialog before show; WindowManager sizes are in pixels,
		// here 300 wide by 200 high.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		params.width = 300; // 宽度
		params.height = 200; // 高度
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
}
