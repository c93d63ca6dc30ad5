/*
 * Lists the work-project order classes loaded from the SOAP service and, for admins, opens an
 * editor for them. onCreate starts a background load and builds the list view. The worker turns
 * the returned JSON array into maps of ordertype and typename, keeps only codes above 899, and
 * posts the finished list to the handler. On the main thread the handler replaces the contents of
 * the shared data list and refreshes the adapter, which reads its rows from that same list.
 */
package com.ixrera.mtsm.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 
 * @ClassName: ProjectFroWorkActivity
 * @Description: 工作项目
 */
public class ProjectFroWorkActivity extends BaseActivity implements OnClickListener {
	private ListView list;
	private WorkAdapter workAdapter;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The list is refilled in place instead of being reassigned because the adapter reads
			// this exact instance; notifyDataSetChanged then redraws the rows.
			case REHRESH_LISTVIEW:
				data.clear();
				data.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				workAdapter.notifyDataSetChanged();
				break;
			case LOADDATA_FAILED:
				UIUtils.makeToakt("加载数据失败,请检查网络");
				break;
			}
		}
	};
	/**
	 * Message codes shared by the worker thread and the handler.
	 */
	private final int REHRESH_LISTVIEW = 0, LOADDATA_FAILED = 1;
	/**
	 * Shared by the adapter, the handler and the edit click; it is only changed on the main
	 * thread.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projectfeowork);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataFromSoap soap = new DataFromSoap();
				JSONArray array = soap.ohgetorderclass();
				if (array != null) {
					// Results are collected in a separate list; the list the adapter reads is
					// replaced and notified on the main thread.
					final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						try {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject o = array.getJSONObject(i);
							String ordertype = o.getString("ordertype");
							// Only codes above 899 are listed, e.g. "900" is kept and "899" is
							// dropped.
							if (899 < Integer.valueOf(ordertype)) {
								hashMap.put("ordertype", ordertype);
								hashMap.put("typename", o.getString("typename"));
								loaded.add(hashMap);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The worker's own list travels as msg.obj, so the shared list is never
					// touched off the main thread.
					handler.obtainMessage(REHRESH_LISTVIEW, loaded).sendToTarget();
				} else {
					// A null array from the service is reported as a load failure, and the list
					// stays as it was.
					handler.sendEmptyMessage(LOADDATA_FAILED);
				}
			}
		}).start();
	}

	private void initView() {
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		workAdapter = new WorkAdapter();
		list.setAdapter(workAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit:
			// 判断是否管理员，才能编辑
			boolean admin = MtsmApplication.getSharePreferenceUtil().getADMIN();
			if (admin) {
				Intent intent2 = new Intent(this, EditProjectFroWorkActivity.class);
				// Passes whatever is loaded at the moment of the click, which is still empty if
				// the background load has not finished.
				intent2.putExtra("data", data);
				startActivity(intent2);
				// Closing this screen means going back from the editor does not return to this
				// list.
				finish();
			} else {
				UIUtils.makeToakt("不是管理员无法编辑");
			}

			break;
		case R.id.back:
			finish();
			break;
		}
	}

	class WorkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each recycled row keeps its TextView in a holder stored as the view tag, so
			// findViewById runs only when a row is first inflated.
			H h;
			if (convertView == null) {
				convertView = UIUtils.inflateView(R.layout.adapter_createneworder_chosetype);
				h = new H();
				h.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(h);
			} else {
				h = (H) convertView.getTag();
			}
			HashMap<String, String> hashMap = data.get(position);
			h.title.setText(hashMap.get("typename"));
			return convertView;
		}

		class H {
			public TextView title;
		}
	}

}
