/*
 * Lists incoming-call entries handed over in the "popCall" intent extra and opens the chosen one's
 * order page in WebViewUI. initData reads the extra on a worker thread and posts its popCalls to
 * the handler. The handler's REFRESH case appends them to the shared list on the UI thread and
 * redraws the adapter that wraps that same list. Tapping a row builds the page URL from the row's
 * phone and order id, starts the web view and closes this screen.
 */
package com.ixrera.mtsm.activity.pop;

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
import com.ixrera.mtsm.protocol.bean.GetPopCallResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 选择来电
 */
public class ChosePopCallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Read on a worker thread in initData; the REFRESH message then fills and redraws the list.
	 */
	List<GetPopCallResult.PopCall> list;
	private ChosePopCallAdapter chosePopCallAdapter;
	/**
	 * The only message code the handler acts on.
	 */
	private final int REFRESH = 0;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// msg.obj carries the popCalls collection from the extra; adding it here keeps
				// list changes on the UI thread that draws the list.
				list.addAll((Collection<GetPopCallResult.PopCall>) msg.obj);
				chosePopCallAdapter.notifyDataSetChanged();
				break;
	
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_pop_call);
		// Created before initView, so the adapter wraps the same instance that REFRESH later
		// fills.
		list = new ArrayList<GetPopCallResult.PopCall>();
		initView();
		initData();
	}
	
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				GetPopCallResult getPopCallResult = (GetPopCallResult)intent.getSerializableExtra("popCall");
				// Without the extra no message is sent and the list stays empty.
				if(getPopCallResult != null){
					handler.obtainMessage(REFRESH, getPopCallResult.popCalls).sendToTarget();
				}
			}
		}).start();
	}

	private void initView() {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_egt_editcontent_edit).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.new_actionbar_text);
		tv_title.setText("来电弹屏");
		
		ListView listview = (ListView) findViewById(R.id.listview);
		chosePopCallAdapter = new ChosePopCallAdapter(list);
		listview.setAdapter(chosePopCallAdapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the action bar view and the edit view just close the screen.
		case R.id.new_actionbar_othershow:
		case R.id.new_egt_editcontent_edit:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GetPopCallResult.PopCall popCallRes = list.get(position);
		Intent intent=new Intent(this, WebViewUI.class);
		// The URL is the resource base followed by "11" and two query parameters. For example,
		// phone 123 and order 9 give the base plus "11&phone=123&orderId=9".
		StringBuffer sb = new StringBuffer();
		sb.append(UIUtils.getString(R.string.wechat_manage_url));
		sb.append("11");
		sb.append("&phone=").append(popCallRes.CALLPHONE);
		sb.append("&orderId=").append(popCallRes.ORDERID);
		intent.putExtra("url", sb.toString());
		intent.putExtra("title", "来电订单");
		intent.putExtra("showTitle", true);
		startActivity(intent);
		// Because this screen finishes, leaving the web view goes back past this list.
		finish();
	}
	
	class ChosePopCallAdapter extends MyBaseAdapter<GetPopCallResult.PopCall>{

		public ChosePopCallAdapter(List<GetPopCallResult.PopCall> list) {
			super(list);
		}

		@Override
		public View getconvertView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once, and their two text views are cached in a ViewHolder
			// tag, so recycled rows skip the lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = UIUtils.inflateView(R.layout.adapter_chose_pop_call);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		
			GetPopCallResult.PopCall popCallRes = (GetPopCallResult.PopCall) getItem(position);
			
			holder.title.setText("来电号码: " + popCallRes.CALLPHONE);
			holder.content.setText("来电订单号: " + popCallRes.ORDERID);
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView title;
		TextView content;
	}

}
