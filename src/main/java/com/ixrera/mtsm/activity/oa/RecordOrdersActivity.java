/*
 * Collects an order type from a picker activity plus a title and content, then creates the order
 * on a worker thread and reports back through a main-thread Handler. The chosen type arrives as a
 * map in the result intent: its typename is shown and its ordertype is sent. The submit button
 * stays disabled while the request runs and is re-enabled only on failure; success closes the
 * screen.
 */
package com.ixrera.mtsm.activity.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.setting.CreateNewOrderChoseTypeActicity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 录单: 选一个工作项目(订单类型), 填标题和内容, 建一个新订单. 录单人就是第一个处理人,
 * 其他处理人在订单处理界面里设置.
 */
public class RecordOrdersActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the type picker, checked in onActivityResult.
	 */
	private static final int CHOSE_TYPE = 1;
	/**
	 * Handler message codes, a separate number space from CHOSE_TYPE even though FAILED shares its
	 * value.
	 */
	private static final int SUCCESS = 0, FAILED = 1;

	private TextView typeView;
	private EditText titleView, contentView;
	/**
	 * Null until a type is picked; submit refuses to send while it is null.
	 */
	private HashMap<String, String> type;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and finish the
	 * activity.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				UIUtils.makeToakt("录单成功");
				finish();
				break;
			case FAILED:
				UIUtils.makeToakt("录单失败");
				findViewById(R.id.submit).setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_orders);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		typeView = (TextView) findViewById(R.id.order_type);
		typeView.setOnClickListener(this);
		titleView = (EditText) findViewById(R.id.order_title);
		contentView = (EditText) findViewById(R.id.order_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_type:
			startActivityForResult(new Intent(this, CreateNewOrderChoseTypeActicity.class), CHOSE_TYPE);
			break;
		case R.id.submit:
			submit();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing intent keeps any earlier choice.
		if (requestCode == CHOSE_TYPE && resultCode == RESULT_OK && data != null) {
			type = (HashMap<String, String>) data.getSerializableExtra("type");
			typeView.setText(type.get("typename"));
		}
	}

	private void submit() {
		final String title = titleView.getText().toString().trim();
		final String content = contentView.getText().toString().trim();
		// The type is checked before the title, so with neither set the user is asked for the type
		// first; content may be empty.
		if (type == null) {
			UIUtils.makeToakt("请选择工作项目");
			return;
		}
		if (title.isEmpty()) {
			UIUtils.makeToakt("请填写标题");
			return;
		}
		// Disabled before the worker starts, so repeated taps cannot queue duplicate orders.
		findViewById(R.id.submit).setEnabled(false);
		final String ordertype = type.get("ordertype");
		putThread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
					JSONObject keys = new JSONObject();
					keys.put("标题", title);
					keys.put("内容", content);
					// The sender is the person id looked up from the logged-in user id, while the
					// only receiver is that user id itself, which makes the creator the first
					// handler.
					String sender = new PersonDao().getPIDByUser(sp.getUserId());
					ArrayList<String> receivers = new ArrayList<String>();
					receivers.add(sp.getUserId());
					ok = new DataFromSoap().createNewOrder(keys, sender, "", receivers, title, ordertype);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(ok ? SUCCESS : FAILED);
			}
		});
	}
}
