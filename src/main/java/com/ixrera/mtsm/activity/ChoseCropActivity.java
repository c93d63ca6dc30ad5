/*
 * Lets the user choose one of several companies and log in to it. The list arrives as a
 * serializable intent extra and is kept whole in userCorpList, while showUserCorpList, the
 * adapter's backing list, holds the rows shown after the search filter. Tapping a row runs the
 * company login on a worker thread via putThread, stores the returned user data in preferences and
 * posts to mHandler. mHandler then closes the progress dialog and either opens the download screen
 * and finishes or shows a failure toast.
 */
package com.ixrera.mtsm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult.Usercorp;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.ixrera.mtsm2.mobile.contact.ClearEditText;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class ChoseCropActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows on screen, and the list that item positions index; each update clears it and refills it
	 * from userCorpList.
	 */
	private ArrayList<Usercorp> showUserCorpList = new ArrayList<Usercorp>();

	private View search_content;

	private ClearEditText search_text;

	private ListView listview;
	private TextView newcount;

	private MyAdapter myAdapter;

	private ProgressDialog progressDialog;

	private Handler mHandler;
	/**
	 * Sent from the login worker thread once the preferences are filled.
	 */
	private final int START_DOWNLOADING_ACTIVITY = 0;
	/** Sent instead when the company login gave no user. */
	private final int LOGIN_CORP_FAILED = 1;

	private ArrayList<Usercorp> userCorpList;

	/**
	 * Sum of every company's cnt for the top badge; counts 3, 0 and 2 give 5.
	 */
	private int sumNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_corp);
		initHandler();
		initData();
		initView();
	}

	private void initHandler() {
		// Built on the main thread in onCreate, so both messages are handled there and may touch
		// the dialog and start activities.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START_DOWNLOADING_ACTIVITY:
					// 关闭loading
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// 启动下载页面
					Intent main = new Intent(ChoseCropActivity.this,
							DownloadingDataUI.class);
					startActivity(main);
					finish();
					break;
				case LOGIN_CORP_FAILED:
					progressDialog.dismiss();
					UIUtils.makeToakt("登录失败");
					break;
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		try {
			// A missing extra makes addAll throw, and the catch shows the same error toast and
			// calls finish, as for an empty list.
			userCorpList = (ArrayList<Usercorp>) getIntent()
					.getSerializableExtra("userCorpList");
			showUserCorpList.clear();
			showUserCorpList.addAll(userCorpList);
			if (userCorpList == null || userCorpList.size() == 0) {
				UIUtils.makeToakt("解析出错，请重试");
				finish();
			}
			// finish does not return, so this loop still runs; an empty list leaves sumNum at 0.
			sumNum = 0;
			for (int i = 0; i < userCorpList.size(); i++) {
				sumNum = sumNum + userCorpList.get(i).cnt;
			}
		} catch (Exception e) {
			UIUtils.makeToakt("解析出错，请重试");
			finish();
		}
	}

	private void initView() {
		progressDialog = new ProgressDialog(this,R.style.Dialog);
		progressDialog.setMessage(UIUtils.getString(R.string.logging));
		// Not cancelable, so only a handler message dismisses it once the login thread ends.
		progressDialog.setCancelable(false);

		newcount = (TextView) findViewById(R.id.newcount);
		if (sumNum > 0) {
			newcount.setVisibility(View.VISIBLE);
			newcount.setText(String.valueOf(sumNum));
		} else {
			newcount.setVisibility(View.GONE);
		}

		this.findViewById(R.id.search).setOnClickListener(this);

		search_content = (View) findViewById(R.id.search_content);
		search_text = (ClearEditText) findViewById(R.id.search_text);
		search_text.addTextChangedListener(twatcher);
		listview = (ListView) findViewById(R.id.listView);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes showUserCorpList, so a filtered list still logs into the
				// company on the tapped row.
				loginChoseCorp(String.valueOf(showUserCorpList.get(position).id));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Toggles the search bar. Hiding it restores the full list, and clearing the text then
			// fires the watcher's blank branch, which refills the list again.
			if (search_content.getVisibility() == View.GONE) {
				search_content.setVisibility(View.VISIBLE);
			} else {
				search_content.setVisibility(View.GONE);
				showUserCorpList.clear();
				showUserCorpList.addAll(userCorpList);
				myAdapter.notifyDataSetChanged();
				search_text.setText("");
			}
			break;

		default:
			break;
		}
	}

	// 公司选择 登录
	private void loginChoseCorp(final String corpID) {
		progressDialog.show();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				SharePreferenceUtil sharePreferenceUtil = MtsmApplication
						.getSharePreferenceUtil();
				DataFromSoap dataFromSoap = new DataFromSoap();
				String account = sharePreferenceUtil.getLoginId();
				String secret = sharePreferenceUtil.getPassword();
				// The stored account and password, plus the tapped company's id, make up the login
				// request.
				JSONObject userresult = dataFromSoap.getUserInfo(corpID,
						account, secret);
				// No reply, or one without the user (a refused login), stores nothing and stays
				// here; the download screen would otherwise run on no company's data.
				if (userresult == null || userresult.optJSONObject("user") == null) {
					mHandler.sendEmptyMessage(LOGIN_CORP_FAILED);
					return;
				}
				// Preferences are filled before the message is sent, so the download screen starts
				// with this user's data in place.
				sharePreferenceUtil.initSP(userresult);
				mHandler.sendEmptyMessage(START_DOWNLOADING_ACTIVITY);
			}
		};
		putThread(runnable);

	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return showUserCorpList.size();
		}

		@Override
		public Object getItem(int position) {
			return showUserCorpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is recycled; its text views are cached in
			// a ViewHolder tag.
			if (convertView == null) {
				convertView = UIUtils.inflateView(R.layout.adapter_chose_corp);

				holder = new ViewHolder();

				holder.corpname = (TextView) convertView
						.findViewById(R.id.corpname);
				holder.newcount = (TextView) convertView
						.findViewById(R.id.newcount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Usercorp usercorp = showUserCorpList.get(position);

			// The else branch matters because a recycled view may still show a previous row's
			// badge.
			if (usercorp.cnt != 0) {
				holder.newcount.setVisibility(View.VISIBLE);
				holder.newcount.setText(String.valueOf(usercorp.cnt));
			} else {
				holder.newcount.setVisibility(View.GONE);
			}
			holder.corpname.setText(usercorp.shortName);
			return convertView;
		}
	}

	private final class ViewHolder {
		public TextView corpname;
		public TextView newcount;
	}

	TextWatcher twatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A blank trimmed query shows every company; otherwise only the names that contain it
			// stay, with case-sensitive matching. Matching uses name while rows show shortName, so
			// a matched row may not visibly contain the query.
			if (!s.toString().trim().equals("")) {
				showUserCorpList.clear();
				String input = s.toString().trim();
				for (int i = 0; i < userCorpList.size(); i++) {
					Usercorp usercorp = userCorpList.get(i);
					if (usercorp.name.contains(input)) {
						showUserCorpList.add(usercorp);
					}
				}
				myAdapter.notifyDataSetChanged();
			} else {
				showUserCorpList.clear();
				showUserCorpList.addAll(userCorpList);
				myAdapter.notifyDataSetChanged();
			}
		}
	};
}
