/*
 * Lists every extension number from the local SubnumberDao. Tapping one asks for confirmation,
 * then calls SetPersonInfo with the person id, the info id and the chosen value on a worker
 * thread. On success it returns the caller's row position and the chosen value with result code 0
 * and closes the screen. initView must run before initData, because initData calls
 * notifyDataSetChanged on the adapter that initView creates.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class ChoseFJHAvtivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private int pid;
	private int infoId;
	/**
	 * The adapter's backing list, refilled in place by initData.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private FJHAdapter fjhAdapter;
	private int itemPosition;

	/**
	 * Reads the activity's data list directly; each item id is simply its position.
	 */
	class FJHAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			H h = null;
			// Row views are reused through the H holder, so findViewById runs once per inflated
			// row.
			if (convertView == null) {
				convertView = UIUtils
						.inflateView(R.layout.adapter_createneworder_chosetype);
				h = new H();
				h.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(h);
			} else {
				h = (H) convertView.getTag();
			}
			h.title.setText(data.get(position));
			return convertView;
		}

		class H {
			public TextView title;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chosefjh_layout);
		initView();
		initData();
	}

	private void initData() {
		try {
			Intent intent = getIntent();
			// "pid" and "infoId" arrive as string extras. If either fails to parse, a toast is
			// shown and finish is called, but finish only schedules the close, so the list below
			// still loads.
			pid = Integer.parseInt(intent.getStringExtra("pid"));
			infoId = Integer.parseInt(intent.getStringExtra("infoId"));
			// Defaults to -1 when the caller passed no position.
			itemPosition = intent.getIntExtra("position", -1);
		} catch (Exception e) {
			UIUtils.makeToakt("解析错误");
			finish();
		}
		SubnumberDao subnumberDao = new SubnumberDao();
		data.clear();
		data.addAll(subnumberDao.getAllFJH());
		fjhAdapter.notifyDataSetChanged();
	}

	private void initView() {
		findViewById(R.id.new_chosegender_back).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list);
		fjhAdapter = new FJHAdapter();
		listView.setAdapter(fjhAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_chosegender_back:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped value is shown in the question, and its position is passed on for the
		// confirmed call.
		alertMakeSure("确定将" + fjhAdapter.getItem(position)
				+ "设为分机号吗？", position);

	}

	public void alertMakeSure(String title, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_TRADITIONAL);// 创建Dialog构造器
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						DataFromSoap soap = new DataFromSoap();
						// Runs on the worker thread and reads the value by the position captured
						// when the row was tapped.
						boolean result = soap.SetPersonInfo(pid, infoId,fjhAdapter.getItem(position));
						if (result) {
							UIUtils.makeToakt("修改成功");
							Intent intent = new Intent();
							intent.putExtra("position", itemPosition);
							intent.putExtra("content", fjhAdapter.getItem(position));
							// 0 is the value of Activity.RESULT_CANCELED, the same code the caller
							// gets when the screen is closed with back. On this path the "content"
							// extra carries the chosen number.
							setResult(0, intent);
							finish();
						} else {
							// On failure the screen stays open.
							UIUtils.makeToakt("修改失败");
						}
					}
				}).start();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		AlertDialog dialog = builder.create();

		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// Pixel sizes fixed before show(), as in the other confirmation dialogs.
		params.width = 300;
		params.height = 200;
		dialog.getWindow().setAttributes(params);

		dialog.show();
	}

}
