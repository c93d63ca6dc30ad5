/*
 * Shows the order types fetched over SOAP and returns the one the user taps to the calling
 * activity. A worker thread calls ohgetorderclass and keeps only entries whose ordertype number is
 * above 899. It then posts the list to handler, which replaces data and refreshes the adapter. A
 * null response shows a load-failure toast instead. Rows display only typename, but the full map,
 * including ordertype, is what gets returned.
 */
package com.ixrera.mtsm.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class CreateNewOrderChoseTypeActicity extends BaseActivity
{
	private ChoseTypeAdapter choseTypeAdapter;
	private final int REHRESH_LISTVIEW = 0, LOADDATA_FAILED = 1;
	/**
	 * Runs on the UI thread. data is changed only here, so the adapter never reads a half-built
	 * list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case REHRESH_LISTVIEW:
				data.clear();
				data.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				choseTypeAdapter.notifyDataSetChanged();
				break;
			case LOADDATA_FAILED:
				UIUtils.makeToakt("加载数据失败,请检查网络");
				break;
			}
		};
	};
	/**
	 * Each row is a map with the keys ordertype and typename.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createneworder_chosetype);
		// initdata starts its thread before the adapter exists. This works because the result is
		// queued to the UI thread and handled after onCreate returns, once initView has set
		// choseTypeAdapter.
		initdata();
		initView();
	}

	private void initView()
	{
		ListView list = (ListView) findViewById(R.id.list);
		choseTypeAdapter = new ChoseTypeAdapter();
		list.setAdapter(choseTypeAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// 处理点击事件 返回result
				HashMap<String, String> hashMap = data.get(position);
				Intent intent = new Intent();
				intent.putExtra("type", hashMap);
				// RESULT_OK carries the selection as a HashMap extra under "type".
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initdata()
	{
		// The SOAP call runs on a worker thread. The results are collected there and handed to
		// the UI thread, which updates data.
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				DataFromSoap mSoap = new DataFromSoap();
				JSONArray responseFromSoap = mSoap.ohgetorderclass();
				if (responseFromSoap != null)
				{
					final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < responseFromSoap.length(); i++)
					{
						try
						{
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = responseFromSoap
									.getJSONObject(i);
							String type = jsonObject.getString("ordertype");
							// For example, ordertype "900" is kept and "899" is dropped.
							if (899 <Integer.valueOf(type)) // 只保留编号大于899的类型
							{
								hashMap.put("ordertype", type);
								hashMap.put("typename", jsonObject
										.getString("typename"));
								loaded.add(hashMap);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					// A non-null but empty array still goes through this path, leaving an empty
					// list.
					handler.obtainMessage(REHRESH_LISTVIEW, loaded).sendToTarget();
				} else
				{
					handler.sendEmptyMessage(LOADDATA_FAILED);
				}
			}
		}).start();
	}

	class ChoseTypeAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ChoseTypeHolder holder = null;
			// Recycled rows reuse their holder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null)
			{
				view = UIUtils.inflateView(R.layout.adapter_createneworder_chosetype);
				holder = new ChoseTypeHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				view.setTag(holder);
			} else
			{
				view = convertView;
				holder = (ChoseTypeHolder) view.getTag();
			}
			HashMap<String, String> hashMap = data.get(position);
			holder.title.setText(hashMap.get("typename"));
			return view;
		}

		class ChoseTypeHolder
		{
			public TextView title;
		}
	}

}
