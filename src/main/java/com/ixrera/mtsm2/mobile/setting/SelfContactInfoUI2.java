/*
 * Shows the current user's MuchInfo entries in a read-only list, loaded off the main thread.
 * onCreate binds an empty list to MyAdapter, shows a loading dialog and starts InfoLoad. InfoLoad
 * resolves the user's pid through ContactDao, then builds a list whose first three rows are fixed
 * lookups by the fourth getMuchInfo argument, -1, -6 and -7, followed by every row from
 * listMuchInfoNotSub. Each missing fixed row is filled with an empty btntype 1 placeholder, so
 * those three slots always appear once a pid is found. The list returns to the UI thread as a
 * LOADING_OK message, which dismisses the dialog and refreshes the adapter.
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

public class SelfContactInfoUI2 extends MyActivity implements View.OnClickListener  {
	
	
	
	private Context mcontext;
	private SharePreferenceUtil mSpUtil;
	private ListView lvMuchInfo;

	/**
	 * Shared with MyAdapter by reference; only the handler clears and refills it.
	 */
	private ArrayList<MuchInfo> datas;
	private MyAdapter adapter;
	public CheckBox ivpncall_chb;
	public LinearLayout layIvpnCall;
	private Handler handler;
	private Dialog loadingDialog;
	/**
	 * The what code of the message InfoLoad sends when the list is ready; other codes are ignored.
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
		adapter=new MyAdapter(SelfContactInfoUI2.this, datas);
		lvMuchInfo.setAdapter(adapter);

		// The handler is bound to the main thread because it is created in onCreate, and the
		// dialog and adapter are touched only from here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOADING_OK:
						loadingDialog.dismiss();	
						datas.clear();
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
		// Started after handler and loadingDialog are assigned, because InfoLoad posts to the
		// handler and the handler dismisses the dialog.
		new Thread(new InfoLoad()).start();
		
	}


	private class InfoLoad implements Runnable {

		@Override
		public void run() {
			// The stored ids must parse as decimal integers. The pid string is parsed again for
			// each DAO call and each placeholder.
			int corpid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
			int userid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getUserId());
			String pid = new ContactDao().getPidByUserid(String.valueOf(userid));
			System.out.println(pid);
			// Rows are collected in a local list here and copied into the adapter's list on the main thread.
			ArrayList<MuchInfo> datas = new ArrayList<MuchInfo>();
			// With no pid, an empty list is sent, which still dismisses the dialog and leaves the
			// screen empty.
			if(pid!=null){
				MuchInfoDao dao = new MuchInfoDao();
				datas.clear();
				// The fourth argument selects the fixed row. A placeholder reuses that value as
				// its infoid and carries the same corpid, bookid -1 and pid as the query.
				MuchInfo mobileSub = dao.getMuchInfo(corpid, -1, Integer.parseInt(pid), -1);
				// 若没有手机分机号，临时显示空信息（位置固定第一个）
				if (mobileSub == null) {
					mobileSub = new MuchInfo();
					mobileSub.setCorpid(corpid);
					mobileSub.setBookid(-1);
					mobileSub.setBtntype(1);
					mobileSub.setInfoid(-1);
					mobileSub.setPid(Integer.parseInt(pid));
					mobileSub.setInfotypename("移动分机");
					mobileSub.setInfo("");
				}
				datas.add(mobileSub);
				
				MuchInfo deskSub = dao.getMuchInfo(corpid, -1, Integer.parseInt(pid), -6);
				// 若没有固定分机号，临时显示空信息（位置固定第2个）
				if (deskSub == null) {
					deskSub = new MuchInfo();
					deskSub.setCorpid(corpid);
					deskSub.setBookid(-1);
					deskSub.setBtntype(1);
					deskSub.setInfoid(-6);
					deskSub.setPid(Integer.parseInt(pid));
					deskSub.setInfotypename("固定分机");
					deskSub.setInfo("");
				}
				datas.add(deskSub);
				
				MuchInfo ctiSub = dao.getMuchInfo(corpid, -1, Integer.parseInt(pid), -7);
				// 若没有CTI分机号，临时显示空信息（位置固定第3个）
				if (ctiSub == null) {
					ctiSub = new MuchInfo();
					ctiSub.setCorpid(corpid);
					ctiSub.setBookid(-1);
					ctiSub.setBtntype(1);
					ctiSub.setInfoid(-7);
					ctiSub.setPid(Integer.parseInt(pid));
					ctiSub.setInfotypename("CTI分机");
					ctiSub.setInfo("");
				}
				datas.add(ctiSub);
				
				// Example: if only the -6 row is stored and this call returns two rows, the list
				// has five entries. They are the mobile placeholder, the stored -6 row and the CTI
				// placeholder, then the two rows in the order returned.
				List<MuchInfo> infos = dao.listMuchInfoNotSub(corpid, -1, Integer.parseInt(pid));
				for(int i=0;i<infos.size();i++){
					MuchInfo info = infos.get(i);
					datas.add(info);
				}
			}
			// The message is sent on every path once the ids parse, including when pid is null.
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
	 * Renders each MuchInfo as its type name with a colon, followed by the info text; a null list
	 * is replaced by an empty one.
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
			// Recycled rows keep their Holder in the view tag, so view lookups happen only on
			// first inflation.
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
			// Only btntype 4 rows with non-blank trimmed info start ACTION_VIEW, and this happens
			// when the row is clicked. The placeholder rows use btntype 1 and never trigger it.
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
		 * Holder for the row being bound; all getView calls share it, and each call reassigns it
		 * at the start.
		 */
		private Holder holderView;
		class Holder {
			TextView tvInfotypeName;
			TextView tvInfo;
		}

	}
}
