/*
 * A worker thread splits the option text into a list of maps keyed "content" and hands it to the
 * main-thread handler, which swaps it into the adapter. A tap first saves the choice on a worker
 * thread, but only in edit mode. Then the handler closes the screen with RESULT_OK, the chosen
 * text and the caller's position.
 */
package com.ixrera.mtsm.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.MyBaseAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 通用选择页面：选项来自以 ";" 分隔的 datadefault，选中后返回所选内容
public class SampleChoseAvtivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * When true, a tap saves the choice through SetPersonInfo before closing. A failed save keeps
	 * the screen open.
	 */
	private boolean isEdit=false;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	private ChoseItemAdapter choseItemAdapter;
	
	private Handler handler;
	private final int REFRESH_LISTVIEW = 0x00;
	
	private String datadefault;
	
	private final int CLOSE_WITH_RESULT = 0x01;
	
	private String infoId;
	/**
	 * Read only when isEdit is true, otherwise it stays 0. It is passed to SetPersonInfo together
	 * with infoId.
	 */
	private int pid;
	
	private int position;
	
	private String activityTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chosegender_layout);
		// Order matters. The title needs the intent data, and the handler must exist before
		// initData's thread posts to it.
		initIntentData();
		initView();
		initHandler();
		initData();
	}

	private void initIntentData() {
		Intent intent =getIntent();
		position = intent.getIntExtra("position", -1);
		isEdit = intent.getBooleanExtra("isEdit", false);
		if(isEdit){
			pid = intent.getIntExtra("pid", 0);//是从 编辑页面跳转过来的才有 pid
		}
		
		activityTitle = intent.getStringExtra("activityTitle");
		
		infoId = intent.getStringExtra("infoId");
		datadefault =intent.getStringExtra("datadefault");
	}

	private void initView() {
		findViewById(R.id.back_button).setOnClickListener(this);
		
		TextView actionbar_title=(TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(activityTitle==null?"":activityTitle);
		
		ListView listview =(ListView) findViewById(R.id.listview);
		choseItemAdapter = new  ChoseItemAdapter(list);
		listview.setAdapter(choseItemAdapter);
		listview.setOnItemClickListener(this);
	}
	
	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_LISTVIEW:
					list.clear();
					// msg.obj is the bufferList built in initData, so the list the adapter holds
					// is only changed here on the main thread.
					list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					choseItemAdapter.notifyDataSetChanged();
				break;
				case CLOSE_WITH_RESULT:
					// arg1 is the tapped row. Its text is looked up here, and the field position,
					// not the tapped row, is sent back as "position".
					int itemPosition = msg.arg1;
					Intent intent =new Intent();
					intent.putExtra("data", 
							(String)(((HashMap<String,String>)choseItemAdapter.getItem(itemPosition)).get("content")));
					intent.putExtra("position", position);
					setResult(RESULT_OK, intent);
					SampleChoseAvtivity.this.finish();
				break;
				default:
				break;
				}
			}
		};
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no datadefault, no refresh message is sent and the list stays empty.
				if(datadefault == null){
					UIUtils.makeToakt("初始化参数有误");
				}else{
					// Items are built in a separate list and swapped in, so the adapter's backing
					// list is only cleared and refilled on the main thread when the refresh
					// message is handled.
					ArrayList<HashMap<String, String>> bufferList = new  ArrayList<HashMap<String, String>>();				
					initChoseData(bufferList);
					handler.obtainMessage(REFRESH_LISTVIEW, bufferList).sendToTarget();
				}
			}
			
		}).start();
	}
	
	
	private void initChoseData(ArrayList<HashMap<String, String>> list) {
		// Each segment becomes one row. For example, "A;B;C" gives three rows, and "A;B;" gives
		// two because String.split drops trailing empty strings.
		String[] split = datadefault.split(";");
		for (String string : split) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("content", string);
			list.add(hashMap);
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

	/**
	 * The position parameter hides the field of the same name inside this method. It is final so
	 * the worker thread can use it as the row index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(isEdit){
					DataFromSoap soap = new DataFromSoap();
					// infoId is parsed here, so it must be numeric in edit mode. When the save
					// returns false, the method returns early and the screen stays open.
					boolean setPersonInfo = soap.SetPersonInfo(pid,  Integer.parseInt(infoId),(String) ((HashMap<String, String>) choseItemAdapter.getItem(position)).get("content"));
					if (!setPersonInfo) {
						UIUtils.makeToakt("保存失败");
						return;
					}	
				}
				Message message = new Message();
				message.what = CLOSE_WITH_RESULT;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	
	class ChoseItemAdapter extends MyBaseAdapter<HashMap<String, String>>{

		public ChoseItemAdapter(List<HashMap<String, String>> mDatas) {
			super(mDatas);
		}
		@Override
		public View getconvertView(int position, View convertView, ViewGroup parent) {
			// The row layout is inflated once and reused with its TextView cached in the tag. Only
			// the text is reset for each position.
			Holder holder;
			if(convertView == null){
				convertView =UIUtils.inflateView(R.layout.sample_textview);
				holder = new Holder();
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			HashMap<String, String> data = (HashMap<String, String>) getItem(position);
			holder.content.setText(data.get("content"));
			return convertView;
		}
	}
	
	class Holder{
		TextView content;
	}
}
