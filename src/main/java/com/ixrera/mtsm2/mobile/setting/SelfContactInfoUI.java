/*
 * Shows the current user's MuchInfo entries in a read-only list screen. onCreate binds an empty
 * list to MyAdapter, shows a loading dialog and starts InfoLoad on a background thread. InfoLoad
 * reads the corp and user ids from shared preferences, looks up the user's pid through ContactDao
 * and fetches rows with MuchInfoDao.listMuchInfoNotSub. The rows come back to the main thread as a
 * LOADING_OK message, whose handler dismisses the dialog and copies the rows into the adapter's
 * list. Rows with btntype 4 open their info text as a URI when clicked.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.DialogUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SelfContactInfoUI extends MyActivity implements View.OnClickListener  {
	
	
	
	private Context mcontext;
	private SharePreferenceUtil mSpUtil;
	private ListView lvMuchInfo;

	/**
	 * This is the same list instance that MyAdapter renders. Only the handler clears and refills
	 * it, so the adapter sees the change once notifyDataSetChanged runs.
	 */
	private ArrayList<MuchInfo> datas;
	private MyAdapter adapter;
	public CheckBox ivpncall_chb;
	public LinearLayout layIvpnCall;
	private Handler handler;
	private Dialog loadingDialog;
	/**
	 * Message code InfoLoad sends when loading finishes; the handler ignores any other code.
	 */
	private final int LOADING_OK = 201;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(R.layout.sl_shezhi_selfcontactinfo);
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		mSpUtil.getCorpId();
		mSpUtil.getUserId();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.iv_edit).setVisibility(View.GONE);

		
		lvMuchInfo=(ListView)findViewById(R.id.lv_muchinfo);
		datas =new ArrayList<MuchInfo>();
		adapter=new MyAdapter(SelfContactInfoUI.this, datas);
		lvMuchInfo.setAdapter(adapter);

		// The handler is created in onCreate on the main thread, so handleMessage runs on the UI
		// thread, where the dialog and adapter may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOADING_OK:
						loadingDialog.dismiss();	
						datas.clear();
						// msg.obj is the list InfoLoad built; its elements are copied into datas,
						// so the adapter never holds the background thread's list.
						datas.addAll((List<MuchInfo>) msg.obj);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		};
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();
		// The thread is started last because InfoLoad posts to handler and the handler dismisses
		// loadingDialog, so both must be assigned before the thread runs.
		new Thread(new InfoLoad()).start();
		
	}


	private class InfoLoad implements Runnable {

		@Override
		public void run() {
			// The stored corp and user ids must parse as decimal integers; userid is turned back
			// into a string for the pid lookup.
			int corpid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
			int userid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getUserId());
			String pid = new ContactDao().getPidByUserid(String.valueOf(userid));
			ArrayList<MuchInfo> datas = new ArrayList<MuchInfo>();
			// When no pid is found, the empty list is still sent, so the dialog is dismissed and
			// the list shows no rows.
			if(pid!=null){
				MuchInfoDao dao = new MuchInfoDao();
				datas.clear();
				List<MuchInfo> infos = dao.listMuchInfoNotSub(corpid, -1, Integer.parseInt(pid));
				for(int i=0;i<infos.size();i++){
					MuchInfo info = infos.get(i);
					datas.add(info);
				}
			}
			handler.obtainMessage(LOADING_OK, datas).sendToTarget();
			
		}
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		
		default:
			break;	
		
		}
	}
	
	
	
	/**
	 * Renders MuchInfo rows as the type name with a colon, followed by the info text. It uses the
	 * list passed in by reference, and a null list is replaced by an empty one.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private ArrayList<MuchInfo> list = new ArrayList<MuchInfo>();
		private Context context;
		
		
		public MyAdapter(Context context, ArrayList<MuchInfo> list) {
			this.context = context;
			if (list == null)
				this.list = new ArrayList<MuchInfo>();
			else
				this.list = list;
		}


		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MuchInfo info = list.get(position);
			// A recycled row keeps its Holder in the view tag, so the child lookups run only when
			// a row is first inflated.
			if (convertView == null) {
				holderView = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.sl_shezhi_muchinfo_item, parent, false);
				holderView.tvInfotypeName = (TextView) convertView.findViewById(R.id.typename);
				holderView.tvInfo = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holderView);
			} else {
				holderView = (Holder) convertView.getTag();
			}
			holderView.tvInfotypeName.setText(info.getInfotypename()+":");
			holderView.tvInfo.setText(info.getInfo());
			// A click on a row with btntype 4 whose trimmed info is non-empty fires an ACTION_VIEW
			// intent on that text, parsed as a URI.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			if(info.getBtntype()==4){
				if(info.getInfo()!=null && !"".equals(info.getInfo().trim())){
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(info.getInfo().trim()); 
							Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
							startActivity(intent); 
						}
					});
				}
			}

			return convertView;
		}
		/**
		 * Holder of the row currently being bound; all getView calls share it, and each call
		 * reassigns it at the start.
		 */
		private Holder holderView;
		class Holder {
			TextView tvInfotypeName;
			TextView tvInfo;
		}

	}
}
