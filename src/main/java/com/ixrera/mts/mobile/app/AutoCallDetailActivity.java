/*
 * Shows one timed-call task: its text and start time from the "tid", "tts" and "stime" extras, and
 * the numbers it dials with each one's state. getSvrData asks IFacade for the task's call records
 * on a worker thread, turns each into a row map, and hands the rows to handler, which fills
 * listAll for sAdapter. dateAndTime holds the shown date and time, and the listeners d and t write
 * picked values into it and rewrite the two buttons. The right title button reloads the list.
 */
package com.ixrera.mts.mobile.app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.iface.model.TimerCall;
import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.yiqiao.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AutoCallDetailActivity extends MyActivity implements
		OnClickListener {

	EditText edtinputTts, edtinputdn;
	Button btnSetData, btnSetTime;
	private List listTimerCall;
	SimpleAdapter sAdapter;
	final int MSG_GET_AUTOCALLD_SUCC = 1;
	final int MSG_GET_AUTOCALLD_FAIL = 0;
	private ProgressDialog pd;
	int nTaskID;
	/**
	 * The list sAdapter was built on; reloads clear and refill this same object, since a new list
	 * would not be seen by the adapter.
	 */
	private List<Map<String, Object>> listAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_call_add);
		edtinputTts = (EditText) findViewById(R.id.edtautocallinputtts);
		edtinputdn = (EditText) findViewById(R.id.edtinputdn);
		btnSetData = (Button) findViewById(R.id.setDate);
		btnSetData.setOnClickListener(this);
		btnSetTime = (Button) findViewById(R.id.setTime);
		btnSetTime.setOnClickListener(this);
		listTimerCall = new ArrayList();
		listAll = new ArrayList<Map<String, Object>>();
		MMImageButton leftBtn = (MMImageButton) findViewById(R.id.title_left);
		MMImageButton rightBtn = (MMImageButton) findViewById(R.id.title_right);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);
		leftBtn.setTitle(R.string.app_back);
		leftBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageFlag(true);
		rightBtn.setOnClickListener(this);
		rightBtn.setTitleLogo(getResources().getDrawable(
				R.drawable.recommend_from_mobile));
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras are required: with none, getExtras returns null and this line throws.
		nTaskID = bundle.getInt("tid");
		edtinputTts.setText(bundle.getString("tts"));
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// stime must match the pattern above; on a ParseException dateAndTime keeps the
			// current time it was created with.
			Date daystart = df.parse(bundle.getString("stime"));
			dateAndTime.setTime(daystart);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		// Both buttons read dateAndTime, the first showing its date part and the second its time
		// part.
		updateSetData();
		updateSetTime();
		sAdapter = new SimpleAdapter(this, listAll, R.layout.dnlist_item,
				new String[] { "dn", "dnname", "dnstate" }, new int[] {
						R.id.photonum, R.id.photoname, R.id.photostate });
		ListView lvDnList = (ListView) findViewById(R.id.listView1);
		lvDnList.setAdapter(sAdapter);
		getSvrData();

	}

	private void getSvrData() {
		pd = ProgressDialog.show(AutoCallDetailActivity.this, "自动外呼",
				"数据加载中，请稍后……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					IFacade service = new FacadeImpl();
					// Rows are built on the worker thread and copied into listAll by the handler,
					// so the adapter's list changes only on the UI thread.
					listTimerCall = service.getTimerCallD(nTaskID);
					final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					TimerCall mtc;
					for (int i = 0; i < listTimerCall.size(); i++) {
						mtc = (TimerCall) listTimerCall.get(i);
						Map<String, Object> lItem = new HashMap<String, Object>();
						lItem.put("dn", mtc.getDn());
						// The contact name is looked up by number; when it is null, the number
						// itself fills the name column.
						String name = ContactUtil.getNameByTelno(mtc.getDn());
						lItem.put("dnname", name == null ? mtc.getDn() : name);
						// States 0, 1 and 2 each get their own label; any other value, such as 3
						// or -1, gets the default label.
						switch (mtc.getNstate()) {
						case 0: {
							lItem.put("dnstate", "成功");
							break;
						}
						case 1: {
							lItem.put("dnstate", "正在呼叫");
							break;
						}
						case 2: {
							lItem.put("dnstate", "等待呼叫");
							break;
						}
						default: {
							lItem.put("dnstate", "失败");
							break;
						}
						}
						items.add(lItem);
					}
					// Sent only after every record is mapped; an exception on any one record drops
					// the whole batch and sends the failure code instead.
					handler.obtainMessage(MSG_GET_AUTOCALLD_SUCC, items).sendToTarget();

				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_GET_AUTOCALLD_FAIL);
				}
			}
		}).start();
	}
	/**
	 * Built in a field initializer on the UI thread, so it runs there; it dismisses the dialog of
	 * the most recent load whether the load worked or not, and a failure keeps the rows already
	 * shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case MSG_GET_AUTOCALLD_SUCC:
				listAll.clear();
				listAll.addAll((List<Map<String, Object>>) msg.obj);
				sAdapter.notifyDataSetChanged();
				break;
			case MSG_GET_AUTOCALLD_FAIL:
				Toast.makeText(AutoCallDetailActivity.this, R.string.syncaddrbookfail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Initialized with the other fields before onCreate runs, though declared below it; it starts
	 * at the current time in the China locale.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.auto_call_detail, menu);
		return true;
	}

	DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's month is zero-based like Calendar.MONTH, so March arrives as 2 and is
			// stored unchanged.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateSetData();
		}
	};

	TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Seconds are left as they were: a start time ending in :45 with 9:30 picked shows
			// 09:30:45.
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);
			updateSetTime();

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// 刷新
			getSvrData();
			break;
		default:
			break;
		}
	}

	private void updateSetData() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetData.setText(format.format(dateAndTime.getTime()));
	}

	private void updateSetTime() {
		// HH is the 24-hour clock, so 2 p.m. shows as 14.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		btnSetTime.setText(format.format(dateAndTime.getTime()));
	}

}
