/*
 * Edits one extension (short number) entry that arrives in the intent extra "data". The entry's
 * number, bound phone and password are shown as list rows, and the phone and password can be
 * changed through EditInputDetailActivity. Each edit returns in onActivityResult, which updates
 * iadSipSubNumber, sets the modPhone or modPwd flag and rebuilds the rows through putData and the
 * handler. On save, the newPhone, modPhone and modPwd flags choose which TelManageProtocol calls
 * run, and SAVE_SUCCESS or SAVE_FAILED reports the outcome back to the handler.
 */
package com.ixrera.mtsm.activity.telmanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.detail.EditInputDetailActivity;
import com.ixrera.mtsm.adapter.TelManageAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.TelManageProtocol;
import com.ixrera.mtsm.protocol.bean.ListIadSipSubNumberResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private TelManageAdapter telManageAdapter;
	private ProgressDialog dialog;
	private Handler handler;
	/**
	 * These are msg.what codes, handled only by the Handler built in initHandler.
	 */
	private final int REFRESH_LISTVIEW = 0;
	private final int SAVE_SUCCESS = 1;
	private final int SAVE_FAILED = 2;
	private final int ITEM_GOTO_INPUT = 100;
	private ListIadSipSubNumberResult.IadSipSubNumber iadSipSubNumber;
	/**
	 * newPhone is set once from the intent. modPhone and modPwd start false and are only ever set
	 * to true, never reset, so together they record every field that changed since the screen
	 * opened.
	 */
	private boolean newPhone = false;
	private boolean modPhone = false;
	private boolean modPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linephone_manage);
		initView();
		initHandler();
		initIententData();
		// initIententData finishes the activity when the short number is missing. Returning here
		// keeps initData from building rows from a null iadSipSubNumber.
		if (isFinishing()) {
			return;
		}
		initData();
	}

	private void initView() {
		findViewById(R.id.back_button).setOnClickListener(this);
		TextView right_title = (TextView) findViewById(R.id.actionbar_right_title);
		right_title.setText("保存");
		View save = findViewById(R.id.actionbar_save);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("短号管理");
		ListView listview = (ListView) findViewById(R.id.listview);
		telManageAdapter = new TelManageAdapter(list);
		listview.setAdapter(telManageAdapter);
		listview.setOnItemClickListener(this);
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("加载数据，请稍后...");
	}

	private void initHandler() {
		// The Handler is built during onCreate, so handleMessage runs on the UI thread even when a
		// worker runnable sends the message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_LISTVIEW:
					telManageAdapter.notifyDataSetChanged();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				case SAVE_SUCCESS:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					UIUtils.makeToakt("保存成功");
					// RESULT_OK tells the caller that something was saved, so it can reload its
					// list.
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case SAVE_FAILED:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					UIUtils.makeToakt("保存失败");
					break;
				}
			}
		};
	}

	private void initIententData() {
		iadSipSubNumber = (ListIadSipSubNumberResult.IadSipSubNumber) getIntent()
				.getSerializableExtra("data");
		if (iadSipSubNumber == null || StringUtil.isEmpty(iadSipSubNumber.SUBNUB)) {
			UIUtils.makeToakt("错误的短号");
			finish();
			return;
		}
		// An empty ACCTERM means no phone is bound to this short number yet. saveSubNumber then
		// adds a binding rather than updating one.
		if (StringUtil.isEmpty(iadSipSubNumber.ACCTERM)) {
			newPhone = true;
		} else {
			newPhone = false;
			// The real password is never shown. The mask becomes the starting value, so a password
			// the user never edits stays equal to it and modPwd stays false. A new binding starts
			// without one: its password must be typed, else the mask would be sent as the password.
			iadSipSubNumber.PASWD = "******";
		}
	}

	private void initData() {
		dialog.show();
		// The dialog shown here is dismissed by REFRESH_LISTVIEW once the rebuilt rows are in
		// place.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				putData();
			}
		};
		putThread(runnable);
	}

	/**
	 * Row positions are fixed: 0, 2 and 4 are type-0 spacers, 1 is the read-only short number
	 * (type -1), 3 is the phone and 5 is the password. onItemClick and onActivityResult depend on
	 * 3 and 5, so adding or removing a row shifts both.
	 */
	private void putData() {
		final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> item0 = new HashMap<String, Object>();
		item0.put("type", 0);
		data.add(item0);

		HashMap<String, Object> item1 = new HashMap<String, Object>();
		item1.put("left_text", "分机号");
		item1.put("right_text", iadSipSubNumber.SUBNUB == null ? ""
				: iadSipSubNumber.SUBNUB);
		item1.put("type", -1);
		data.add(item1);

		HashMap<String, Object> item2 = new HashMap<String, Object>();
		item2.put("type", 0);
		data.add(item2);

		HashMap<String, Object> item3 = new HashMap<String, Object>();
		item3.put("left_text", "电话号码");
		item3.put("right_text", iadSipSubNumber.ACCTERM == null ? ""
				: iadSipSubNumber.ACCTERM);
		data.add(item3);

		HashMap<String, Object> item4 = new HashMap<String, Object>();
		item4.put("type", 0);
		data.add(item4);

		HashMap<String, Object> item5 = new HashMap<String, Object>();
		item5.put("left_text", "密码");
		item5.put("right_text", iadSipSubNumber.PASWD == null ? ""
				: iadSipSubNumber.PASWD);
		data.add(item5);

		// The shared list is replaced on the UI thread, and the adapter is told to redraw at once.
		handler.post(new Runnable() {

			@Override
			public void run() {
				list.clear();
				list.addAll(data);
				telManageAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(REFRESH_LISTVIEW);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Only the phone row (3) and the password row (5) open the editor. Spacers and the
		// short-number row ignore taps.
		switch (position) {
		case 3:
			gotoInput(position, true);
			break;
		case 5:
			gotoInput(position, false);
			break;
		default:
			break;
		}
	}

	private void gotoInput(int position, boolean onlynumber) {
		Intent intent = new Intent(this, EditInputDetailActivity.class);
		intent.putExtra("position", position);
		// The editor starts from the row's current text. For a bound number the password row
		// passes the mask "******".
		intent.putExtra("content",
				((HashMap<?, ?>) telManageAdapter.getItem(position)).get(
						"right_text").toString());

		// The phone row marks the request with infoId "-1" to carry onlynumber. The password row
		// leaves the extra out.
		if (onlynumber) {
			intent.putExtra("infoId", "-1");
		}
		startActivityForResult(intent, ITEM_GOTO_INPUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// The editor echoes back the position it was given. A -1 default matches no case, so
			// only the row reload happens.
			int position = data.getIntExtra("position", -1);
			String result = data.getStringExtra("result");

			switch (position) {
			case 3:
				// A flag is set only when the returned text differs from the current value. For
				// example, accepting "******" unchanged leaves modPwd false, so no password update
				// is sent.
				if (!result.equals(iadSipSubNumber.ACCTERM)) {
					modPhone = true;
				}
				iadSipSubNumber.ACCTERM = result;
				break;
			case 5:
				if (!result.equals(iadSipSubNumber.PASWD)) {
					modPwd = true;
				}
				iadSipSubNumber.PASWD = result;
				break;
			default:
				break;
			}

			// The rows are rebuilt so that the list shows the edited value.
			initData();
		}
	}

	/**
	 * Validation failures show a toast and return before the dialog is shown, so no network call
	 * is made.
	 */
	private void saveSubNumber() {
		if (iadSipSubNumber == null) {
			return;
		}
		if (StringUtil.isEmpty(iadSipSubNumber.SUBNUB)) {
			UIUtils.makeToakt("分机号号不可为空");
			return;
		}
		if (StringUtil.isEmpty(iadSipSubNumber.ACCTERM)) {
			UIUtils.makeToakt("电话号码不可为空");
			return;
		}
		if (StringUtil.isEmpty(iadSipSubNumber.PASWD)) {
			UIUtils.makeToakt("密码不可为空");
			return;
		}
		dialog.show();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				boolean resultFlag = false;
				TelManageProtocol manageProtocol = new DataFromSoap();
				// newPhone is checked first, so a new binding always goes through AddIadSipSub
				// with the current phone and password, whatever the mod flags say. When both
				// fields changed, both update calls run, and the save succeeds only if each
				// returns result 0. When nothing changed, the save counts as a success without any
				// call.
				if (newPhone) {
					// 新增
					OnlyResult result = manageProtocol
							.AddIadSipSub(iadSipSubNumber);
					resultFlag = result.result == 0;
				} else if (modPhone && modPwd) {
					OnlyResult infoResult = manageProtocol
							.UpdSipSub(iadSipSubNumber);
					OnlyResult pwdResult = manageProtocol
							.UpdSipSubPswd(iadSipSubNumber);
					resultFlag = infoResult.result == 0 && pwdResult.result == 0;
				} else if (modPhone) {
					OnlyResult result = manageProtocol
							.UpdSipSub(iadSipSubNumber);
					resultFlag = result.result == 0;
				} else if (modPwd) {
					OnlyResult result = manageProtocol
							.UpdSipSubPswd(iadSipSubNumber);
					resultFlag = result.result == 0;
				} else {
					resultFlag = true;
				}

				if (resultFlag) {
					handler.sendEmptyMessage(SAVE_SUCCESS);
				} else {
					handler.sendEmptyMessage(SAVE_FAILED);
				}
			}
		};
		putThread(runnable);
	}

	@Override
	public void onClick(View v) {
		// The back button leaves without saving. The save view runs validation and then the save.
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.actionbar_save:
			saveSubNumber();
			break;
		default:
			break;
		}
	}
}
