/*
 * Shows a list of relays with their status. A worker thread fetches a JSON array over HTTP, and
 * the handler parses each object into a map keyed p1 to p6 and refreshes the adapter, which
 * renders p3, p4, p5 and p6 in each row. The activity and the adapter share one list instance, so
 * the adapter sees the list cleared and refilled in place once notifyDataSetChanged is called. The
 * loading dialog shown in initView is hidden when loading ends either way, and it is dismissed in
 * finish.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.http.MyHttpClient;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：中继状态
 */
public class RelayStatusUI  extends MyActivity implements View.OnClickListener {
	
	private Context mContext;
	private ListView relayListView;
	private MyAdapter myAdapter;
	private final int HANDLER_LOAD_DATA_SUCCESS =101;
	private final int HANDLER_LOAD_DATA_FAULT = 102;
	private Handler handler;
	private Dialog loadingDialog;
	/**
	 * Shared with MyAdapter by reference and changed only on the main thread, inside the handler.
	 */
	private ArrayList<Map> relayList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_setting_relaystatus);
		mContext=this;
		initView();
		// The handler must exist before the thread starts, since httpLoad posts to this field.
		initHandler();
		new Thread(httpLoad).start();
	}

	// 客户端销毁时，将dialog销毁
	public void finish() {
		// The null check covers a finish that comes before initView has created the dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.finish();
	};

	
	/** 初始化控件 */
	private void initView() {
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();
		relayList = new ArrayList<Map>();
		myAdapter = new MyAdapter(mContext,relayList);
		relayListView = (ListView) findViewById(R.id.relaylistview);
		relayListView.setAdapter(myAdapter);
		
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	   * 通过handler 对象更新页面
	   */
	  private void initHandler() {
	    handler = new Handler() {
	    /**
	    * 当有消息发送出来的时候就执行Handler的这个方法
	    */
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
				case HANDLER_LOAD_DATA_SUCCESS:
		  	       	// Old rows are dropped before parsing, so a parse error partway through leaves
		  	       	// only the rows read before it, followed by a toast.
		  	       	relayList.clear();
		  	       	String response = (String) msg.obj;
		  			try {
		  				JSONArray jsonArray = new JSONArray(response);
		  				for (int i = 0; i < jsonArray.length(); i++) {
		  					JSONObject obj = jsonArray.getJSONObject(i);
		  					relayList.add(obj2Map(obj));
		  				}
		  			} catch (JSONException e) {
		  				e.printStackTrace();
		  				Toast.makeText(mContext, "数据读取失败", Toast.LENGTH_LONG).show();
		  			}
		  	        // Runs after a full parse or a parse failure alike. hide, rather than dismiss,
		  	        // leaves the dialog for finish to dismiss.
		  	        myAdapter.notifyDataSetChanged();
		  			loadingDialog.hide();
					break;
				case HANDLER_LOAD_DATA_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext, "数据读取失败", Toast.LENGTH_LONG).show();
					break; 
	    	}

    };
  };
 }
	
	/**
	 * The network call runs on a worker thread; a null response counts as failure, and otherwise
	 * the raw JSON string is sent as msg.obj.
	 */
	private Runnable httpLoad = new Runnable() {
		@Override
		public void run() {
			new FacadeImpl();
			String response = MyHttpClient.getRelayStatus();
			
			if (response == null) {

				handler.sendEmptyMessage(HANDLER_LOAD_DATA_FAULT);
			} else {
				Message msg = new Message();
				msg.obj = response;
				msg.what = HANDLER_LOAD_DATA_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Every key is required: a missing key or a wrong type throws JSONException, which stops the
	 * handler's loop for the rest of the array. p1, p2 and p4 are stored as Integer, and the rest
	 * as String.
	 */
	private  Map obj2Map(JSONObject obj) throws JSONException {
		Map map = new HashMap();
		map.put("p1",obj.getInt("p1") );
		map.put("p2",obj.getInt("p2") );
		map.put("p3",obj.getString("p3") );
		map.put("p4",obj.getInt("p4") );
		map.put("p5",obj.getString("p5"));
		map.put("p6",obj.getString("p6") );
		return map;
	} 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
		    break;
		}
	}
	/** 中继列表适配器 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Map>list;
		private Context context;
		/**
		 * A null list is replaced by an empty one, so getCount never touches null; any other list
		 * is kept by reference, not copied.
		 */
		public MyAdapter(Context context,ArrayList<Map> spaceList) {
			if (spaceList != null) {
				this.list = spaceList;
			} else {
				this.list = new ArrayList<Map>();
			}
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Map obj = list.get(position);
			Holder holder = null;
			// A recycled view supplies its holder from its tag; a new view, or one with no holder
			// in its tag, has its fields looked up below.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_setting_relaystatus_item, arg2, false);
				
			} else {
				holder = (Holder) view.getTag();
			}

			if (holder == null) {
				holder = new Holder();
				holder.relayDh = (TextView) view.findViewById(R.id.relay_dn);
				holder.status = (TextView) view.findViewById(R.id.relay_status);
				holder.subDn = (TextView) view.findViewById(R.id.sub_dn);
				holder.outDn = (TextView) view.findViewById(R.id.out_dn);
			}
			System.out.println(obj.get("p3").toString());
			holder.relayDh.setText(obj.get("p3").toString());
			// p4 is unboxed as the Integer that obj2Map stored, and codes 0 to 3 map to status
			// labels. For example, 2 shows the incoming-call label, while a value such as 5 sets
			// no status text and leaves whatever the view already showed.
			switch((Integer)obj.get("p4")){
			case 0:
				holder.status.setText("离线");
				break;
			case 1:
				holder.status.setText("空闲");
				break;
			case 2:
				holder.status.setText("呼入");
				break;
			case 3:
				holder.status.setText("呼出");
				break;
			}
			holder.subDn.setText(obj.get("p5").toString());
			holder.outDn.setText(obj.get("p6").toString());
			return view;
		}

		private class Holder {
			TextView relayDh;
			TextView status;
			TextView subDn;
			TextView outDn;
		}
	}
}
