/*
 * Shows the "mine" tab: a fixed six-row menu where the row position decides the action, plus a
 * login entry that appears only when no user id is stored. Rows that need a login open
 * LoginActivity and finish the host activity. Other rows open web pages, settings, version info, a
 * company chooser or a quit dialog. Network and logout work runs on plain threads, which report
 * back to MyHandler by message code, so dialogs are dismissed and activities started on the thread
 * that created the fragment.
 */
package com.ixrera.mtsm.activity.tour;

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

import com.ixrera.mtsm.activity.ChoseCropActivity;
import com.ixrera.mtsm.mvp.login.LoginActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.service.ServiceUtil;
import com.ixrera.mtsm2.mobile.setting.SelfSettingUI;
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

public class MyFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Set to the host activity in onCreateView and used by the adapter and the worker threads, so
	 * it is null until the view is first created.
	 */
	private Context mcontext;

	/**
	 * Message codes that worker threads send to MyHandler: FINISH after logout,
	 * CHOSE_CROUP_SUCCESS with the company list, and DISSMISS_DIALOG after a failed company
	 * lookup.
	 */
	private static final int FINISH = 0;
	private static final int CHOSE_CROUP_SUCCESS = 1;
	private static final int DISSMISS_DIALOG = 3;
	/**
	 * Shared by exitsystem and choseCorp, each of which creates a new dialog; MyHandler dismisses
	 * whichever one was created last.
	 */
	private ProgressDialog progressDialog;

	private String userID;
	private String corpID;

	/**
	 * Menu rows, each a map with "name" and "icon" keys; their order is the position numbering
	 * that whenManageItemClick switches on.
	 */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = UIUtils.inflateView(R.layout.fg_mine);
		mcontext = getActivity();
		// Cleared first because the pager can keep this fragment and call onCreateView again, and
		// appending the six rows a second time without clearing would show twelve.
		datas.clear();
		manageApp = MtsmApplication.getSharePreferenceUtil().getManageApp();
		datas.addAll(getManageServiceDatas());
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		ListView listview = (ListView) v.findViewById(R.id.listView);
		ServiceAdapter serviceAdapter = new ServiceAdapter();
		listview.setAdapter(serviceAdapter);
		listview.setOnItemClickListener(this);
		View login_view = v.findViewById(R.id.nav_login);
		// Checked only when the view is built, so logging in later does not hide the entry until
		// the view is created again.
		if(IsLogined())
			login_view.setVisibility(View.GONE);
		else {
			login_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			});
		}
	}

	/**
	 * Reads the outer datas list directly rather than a copy.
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
			ViewHolder viewHolder = null;
			// Reuses the recycled row and its cached ViewHolder, so findViewById runs only when a
			// new row is inflated.
			if (convertView == null) {
				convertView = UIUtils.inflateView(R.layout.adapter_mine_item);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text.setText(datas.get(position).get("name"));
			String iconName = datas.get(position).get("icon");
			// The icon value is a drawable resource name, such as "setting", resolved by name at
			// runtime; an empty name skips the lookup and leaves the image as it was.
			if(!iconName.isEmpty()) {
				int resid = mcontext.getResources().getIdentifier(iconName, "drawable", mcontext.getPackageName());
				viewHolder.image.setImageResource(resid);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}

	}
	
	/**
	 * Logged in means the stored user id is non-null and non-empty; NeedLogin applies the same
	 * test and returns the opposite result.
	 */
	public boolean IsLogined()
	{
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String userid = mSpUtil.getUserId();
		if (userid != null && !userid.equals(""))
			return true;
		return false;
	}

	/**
	 * Shows a progress dialog, then runs the teardown steps on a background thread. The finally
	 * block clears the stored login data and posts FINISH even if a step throws, so the dialog is
	 * always dismissed.
	 */
	private void exitsystem() {
		progressDialog = new ProgressDialog(getActivity(), R.style.Dialog);
		progressDialog.setMessage("正在退出");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MtsmApplication.getInstance().closeOtherPush();
					MtsmApplication.getInstance().setLogined(false);
					BroadcastManager.exit();
					BroadcastManager.cancelNewOrderNotifi();
					// The SIP engine is expired and halted before the reference is cleared and the
					// registration service stopped; with the reference cleared first, expire and
					// halt would have nothing to act on. A guest has no engine: the other steps
					// still run.
					if (Receiver.mObveliaEngine != null) Receiver.mObveliaEngine.expire();
					Receiver.reRegister(0);
					Receiver.halt();
					Receiver.mObveliaEngine = null;
					Intent it = new Intent(mcontext, RegisterService.class);
					mcontext.stopService(it);
					ServiceUtil.cancelTimerService(mcontext);
					DataFromSoap mdatas = new DataFromSoap();
					mdatas.setAndroidEx("", 0);
				} finally {
					// 清除本地登录信息: only now, since setAndroidEx above still signs in with the
					// stored user id.
					clearSP();
					handler.sendEmptyMessage(FINISH);
				}
			}
		}).start();

	}

	/**
	 * Resets the reload and auto-login flags and blanks the user id, which makes IsLogined and
	 * NeedLogin treat the user as logged out.
	 */
	private void clearSP() {

		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		mSpUtil.setreloadapp(false);
		mSpUtil.setAutoLogin(false);
		mSpUtil.setUserId("");
	}

	/**
	 * Builds six rows whose indices 0 to 5 are fixed by this order; for example, index 4 is the
	 * version row and index 5 is the quit row.
	 */
	public ArrayList<HashMap<String, String>> getManageServiceDatas() {
		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("name", "我的企业");
		hashMap.put("icon", "my_corp");
		datas.add(hashMap);
		hashMap = new HashMap<String, String>();
		hashMap.put("name", "我的攻略");
		hashMap.put("icon", "my_tour");
		datas.add(hashMap);
		hashMap = new HashMap<String, String>();
		hashMap.put("name", "我是会员");
		hashMap.put("icon", "my_custom");
		datas.add(hashMap);
		hashMap = new HashMap<String, String>();
		hashMap.put("name", "我的设置");
		hashMap.put("icon", "setting");
		datas.add(hashMap);
		hashMap = new HashMap<String, String>();
		hashMap.put("name", "版本");
		hashMap.put("icon", "new_version");
		datas.add(hashMap);
		hashMap = new HashMap<String, String>();
		hashMap.put("name", "退出");
		hashMap.put("icon", "quit");
		datas.add(hashMap);
		return datas;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		whenManageItemClick(position);
	}

	private boolean manageApp;

	private boolean NeedLogin() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getSharePreferenceUtil();
		String userid = mSpUtil.getUserId();
		if (userid != null && !userid.equals(""))
			return false;
		else {
			return true;
		}

	}

	/**
	 * Positions 0 to 3 need a stored user id; without one, the login screen opens and the host
	 * activity finishes. Positions 4 (version) and 5 (quit) skip the check, so tapping the fifth
	 * row opens VersionUI even when logged out.
	 */
	private void whenManageItemClick(int position) {
		Intent intent;
		switch (position) {
		case 0:
			if (NeedLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			} else {
				choseCorp();
			}
			break;
		case 1:
			if (NeedLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			} else {
				// Differs from the member row below only in the urlType query value (2 here, 3
				// there) and the title extra.
				intent = new Intent(mcontext, WebViewUI.class);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("http://www.tour-service.example:10080/mtsservice/strategyLogin.jsp");
				stringBuffer.append("?urlType=2");
				intent.putExtra("url", stringBuffer.toString());
				intent.putExtra("title", "我的攻略");
				intent.putExtra("showTitle", false);
				startActivity(intent);
			}
			break;
		case 2:
			if (NeedLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			} else {
				intent = new Intent(mcontext, WebViewUI.class);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("http://www.tour-service.example:10080/mtsservice/strategyLogin.jsp");
				stringBuffer.append("?urlType=3");
				intent.putExtra("url", stringBuffer.toString());
				intent.putExtra("title", "我是会员");
				intent.putExtra("showTitle", false);
				startActivity(intent);
			}
			break;
		case 3:
			if (NeedLogin()) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			} else {
				startActivity(new Intent(mcontext, SelfSettingUI.class));
			}
			break;
		case 4:
			startActivity(new Intent(mcontext, VersionUI.class));
			break;
		case 5:
			exitApp();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the user's companies on a background thread using the stored login id and password.
	 * A result of 0 counts as success and passes the company list to ChoseCropActivity through
	 * MyHandler; any other value shows an error toast and dismisses the dialog.
	 */
	private void choseCorp() {
		progressDialog = new ProgressDialog(getActivity(), R.style.Dialog);
		progressDialog.setMessage("正在获取企业数据");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataFromSoap soap = new DataFromSoap();
				GetUserCorpResult getUserCorpResult = soap.getUserCorp(MtsmApplication.getSharePreferenceUtil()
						.getLoginId(), MtsmApplication.getSharePreferenceUtil().getPassword());
				if (getUserCorpResult.result == 0) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					// The whole bundle becomes the Intent extras, so ChoseCropActivity receives
					// the list under the "userCorpList" key.
					bundle.putSerializable("userCorpList", getUserCorpResult.usercorp);
					message.setData(bundle);
					message.what = CHOSE_CROUP_SUCCESS;
					handler.sendMessage(message);
				} else {
					UIUtils.makeToakt("获取数据出错");
					handler.sendEmptyMessage(DISSMISS_DIALOG);
				}
			}
		}).start();
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * fragment, and handleMessage runs there for messages posted by the worker threads.
	 */
	private final MyHandler handler = new MyHandler(this);

	private static class MyHandler extends Handler {
		/**
		 * Held weakly so pending messages do not keep the fragment alive; if the fragment has been
		 * collected, the message is ignored.
		 */
		private final WeakReference<MyFragment> mFragment;

		public MyHandler(MyFragment activity) {
			mFragment = new WeakReference<MyFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyFragment activity = mFragment.get();
			if (activity != null) {
				switch (msg.what) {
				case MyFragment.FINISH:
					activity.progressDialog.dismiss();
					MtsmApplication.getInstance().finishActivity();
					break;
				case MyFragment.CHOSE_CROUP_SUCCESS:
					// The isShowing check makes this step harmless when the dialog has already
					// been dismissed.
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					Intent intent = new Intent(activity.getActivity(), ChoseCropActivity.class);
					intent.putExtras(msg.getData());
					activity.startActivity(intent);
					break;
				case MyFragment.DISSMISS_DIALOG:
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation; only the positive button goes on, turning off auto-login before
	 * exitsystem starts the teardown. The negative listener is empty because AlertDialog buttons
	 * dismiss the dialog themselves.
	 */
	private void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 1);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("你确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				SharePreferenceUtil sp = MtsmApplication.getInstance().getSpUtil();
				sp.setAutoLogin(false);
				exitsystem();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// LayoutParams width and height are in pixels, so the dialog is 300 by 200 pixels whatever
		// the screen density.
		lp.width = 300;
		lp.height = 200;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

}
