/*
 * Lists the user's saved bookmarks and opens the linked order when one is tapped. onCreate builds
 * the views and handler before initData, which shows a progress dialog and passes a runnable to
 * putThread. That runnable fetches the rows through ohlstcollect and posts either the new rows or
 * a dismiss message to the handler. Tapping a row starts ServiceProcessActivity with the row's
 * linkid and sender and, when a local Orders record exists, its order type.
 */
package com.ixrera.mtsm.activity.oa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.BookMarksAdapter;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.protocol.DataForOrderClass;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.litesuits.orm.LiteOrm;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人收藏（书签）列表
 */
public class BookMarksActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared with the adapter: the UI thread replaces its contents with the worker's result and
	 * then redraws.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced in initView by a new adapter over the same list; that second adapter is the one
	 * attached to the ListView.
	 */
	private BookMarksAdapter bookMarksAdapter = new BookMarksAdapter(list); // 收藏列表适配器
	private Handler handler = null;
	/**
	 * Message codes posted by the loader runnable and handled in intHandler.
	 */
	private final int REFRESH_LISTVIEW = 0;
	private final int DISSMISS_DIALOG = 3;
	/**
	 * Read from the intent extra, false when it is absent.
	 */
	private boolean isMainActivity = false;// 是否从首页进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oa_bookmarks);
		getIntentData();
		initView();
		// Must run before initData, whose runnable posts to handler.
		intHandler();
		initData();
	}

	/**
	 * 接收intent数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		isMainActivity = intent.getBooleanExtra("isMainActivity", false);
	}

	/**
	 * 加载提示框
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 初始化控件
	 */
	private void initView() {
		progressDialog = new ProgressDialog(this,R.style.Dialog);
		progressDialog.setMessage("正在获取数据");

		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText("个人收藏");
		ListView listview = (ListView) findViewById(R.id.listview);
		bookMarksAdapter = new BookMarksAdapter(list);
		listview.setAdapter(bookMarksAdapter);
		listview.setOnItemClickListener(this);
		View back_button = findViewById(R.id.back_button);
		TextView new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
		
		back_button.setOnClickListener(this);
	}

	/**
	 * 初始化Handler
	 */
	private void intHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_LISTVIEW:
					// Both cases dismiss the dialog shown by initData; only REFRESH_LISTVIEW also
					// replaces the rows.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					list.clear();
					list.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					bookMarksAdapter.notifyDataSetChanged();
					break;
				case DISSMISS_DIALOG:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		progressDialog.show(); // 显示progress

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The SOAP client is used through its DataForOrderClass type.
				DataForOrderClass dataSoapClass = new DataFromSoap();
				ArrayList<HashMap<String, Object>> data = dataSoapClass
						.ohlstcollect();
				// A null result leaves the old list in place and only dismisses the progress
				// dialog.
				if (data != null) {
					// The list is replaced on the UI thread just before notifyDataSetChanged runs.
					handler.obtainMessage(REFRESH_LISTVIEW, data).sendToTarget();
				} else {
					handler.sendEmptyMessage(DISSMISS_DIALOG);
				}
			}
		};
		putThread(runnable);
	}

	/**
	 * 当点击item时触发
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is found by the id the ListView reports for it, not by position.
		HashMap<String, Object> map = list.get((int) id);
		if (map != null) {
			// Both values are cast to String, so a row that stores another type under these keys
			// throws ClassCastException.
			String orderID = (String) map.get("linkid"); // 订单号
			String pid = (String) map.get("sender");// 发送者id
			Intent intent = new Intent(UIUtils.getContext(),
					ServiceProcessActivity.class);
			intent.putExtra("orderID", orderID);
			intent.putExtra("pid", pid);
			LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
			// The order type is added only when the local LiteOrm database holds an Orders record
			// with this id; otherwise the extra is left out.
			Orders order = liteOrm.queryById(orderID, Orders.class);
			if (null != order) {
				intent.putExtra("ordertype", order.getOrderType());
			}
			startActivity(intent);
			// Sent after the order screen has been started.
			BroadcastManager.msgCountChang(); // 通知消息数量变化
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

}
