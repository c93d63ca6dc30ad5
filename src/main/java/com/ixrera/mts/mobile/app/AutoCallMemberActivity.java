/*
 * Shows the call and SMS status of the members of one timed call task, passed in the launching
 * intent under "timercall", as one list row per member. A worker thread, either readState or
 * Recall, asks the facade for the member states of each comma-separated group id in the task. It
 * then posts the combined list to the handler, which refills the shared gmList and dismisses the
 * loading dialog on the main thread. Broadcasts patch single rows in place between reloads.
 * MemberAdapter renders from that same gmList instance, so each change is followed by
 * notifyDataSetChanged.
 */
package com.ixrera.mts.mobile.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.TimerCall;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.contact.SelectorUI2;
import com.ixrera.mtsm2.mobile.ui.MiniProgressBar;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 定时呼叫成员状态
 */
public class AutoCallMemberActivity extends MyActivity implements OnClickListener {
	private Logger log=Logger.getLogger(getClass().getName());
	private Context mcontext;
	private ListView gmListview;
	/**
	 * The same instance is handed to MemberAdapter in onCreate and is only cleared and refilled,
	 * never replaced, so the adapter keeps seeing every update.
	 */
	private ArrayList<TimerCallUserState> gmList;
	private MemberAdapter mAdpter;
	private TimerCall timercall;
	/**
	 * SELECT_CONTENT is the request code used when the contact selector is started for a result.
	 */
	private final int SELECT_CONTENT = 1, MEETING_NAME = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		super.setContentView(R.layout.sl_autocall_member);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// The task is read once here; readState, Recall and the re-edit button all use it later.
		timercall=(TimerCall) intent.getExtras().getSerializable("timercall");

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		View refresh = (View) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		findViewById(R.id.ibtn_reedit).setOnClickListener(this);
		
		gmListview = (ListView) findViewById(R.id.qunzu_mm_lv);		
		gmList = new ArrayList<TimerCallUserState>();
		
		mAdpter = new MemberAdapter(mcontext, gmList);
		gmListview.setAdapter(mAdpter);
		// Registered last, after gmList and mAdpter exist, because onReceive reads both.
		registerReceiver();
	}
	
    @Override
    protected void onDestroy() {  
        try{  
            // Unregistering a receiver that is not registered throws IllegalArgumentException; any
            // exception here is ignored so teardown still reaches super.onDestroy.
            unregisterReceiver(receiver);  
        }catch (Exception e) {}  
        super.onDestroy(); 
    }
	
	/**
	 * Runs on a worker thread: builds the new rows there, then only the handler refills the
	 * shared list and touches the adapter. Each comma-separated memgrp entry must parse as an int or parseInt
	 * throws and the dialog stays up.
	 */
	private  Runnable readState =new Runnable() {
		
		@Override
		public void run() {
			if (timercall!=null) {
				IFacade service=new FacadeImpl(); 
				String memgrp_ids[] = timercall.getMemgrp().split(",");
				ArrayList<TimerCallUserState> newList = new ArrayList<TimerCallUserState>();
				for (int i = 0; i < memgrp_ids.length; i++) {
					List<TimerCallUserState> users = service.getTimerCallState(Integer.parseInt(memgrp_ids[i]));
					newList.addAll(users);
				}
				handler.sendMessage(handler.obtainMessage(CONUSER_STATE_CHANGE, newList));
			}

		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag limits the automatic load to the first time the window gains focus; later
		// reloads come from the refresh button or from Recall.
		if (!firstCreate) {
			firstCreate = true;
			mConnectServerDialog = DialogUtil
					.getLoadingDialog(this, "数据读取中...");
			// The dialog is stored before the thread starts because the handler dismisses
			// mConnectServerDialog when the result arrives.
			mConnectServerDialog.show();
			try {
				new Thread(readState).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private boolean firstCreate;

	final int CONUSER_STATE_CHANGE = 101;
	final int INIT_DATA = 102;
	private Dialog mConnectServerDialog;
	/**
	 * The handler is created on the main thread, so handleMessage runs there and the bulk refill
	 * of gmList and the adapter notification stay off the worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONUSER_STATE_CHANGE:
				gmList.clear();
				// msg.obj is the list built by the worker; clearing and then adding keeps the
				// adapter's reference to gmList valid.
				gmList.addAll((List<TimerCallUserState>) msg.obj);
				mAdpter.notifyDataSetChanged();
				// Dismisses whichever dialog was stored last; the first load, refresh and resend
				// each overwrite this field.
				mConnectServerDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Asks the server to resend to one member, identified by its group id and member id, then
	 * reloads every group of the task the way readState does. For example, memgrp "3,7" gives two
	 * state queries whose results are joined in order, group 3 first.
	 */
	class Recall implements Runnable { //重发短信自动呼叫 
		TimerCallUserState us;
		Recall(TimerCallUserState user ){
			us=user;
		}
		public void run() {
			IFacade service = new FacadeImpl();
			service.recallTimerCall(us.grpid,us.mem);
			String memgrp_ids[] = timercall.getMemgrp().split(",");
			ArrayList<TimerCallUserState> newList = new ArrayList<TimerCallUserState>();
			for (int i = 0; i < memgrp_ids.length; i++) {
				List<TimerCallUserState> users = service.getTimerCallState(Integer
						.parseInt(memgrp_ids[i]));
				newList.addAll(users);
			}
			handler.sendMessage(handler.obtainMessage(CONUSER_STATE_CHANGE, newList));
		}
	};

	class MemberAdapter extends BaseAdapter {
		private ArrayList<TimerCallUserState> list = new ArrayList<TimerCallUserState>();
		private Context context;
		private ContactDao cdao;
		public MemberAdapter(Context context,
				ArrayList<TimerCallUserState> list) {
			this.context = context;
			// A null list gives the adapter its own empty list instead of failing in getCount.
			if (list == null) {
				this.list = new ArrayList<TimerCallUserState>();
			} else {
				this.list = list;
			}
			 cdao = new ContactDao();
		}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			
			return list.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position,  View convertView,
				ViewGroup parent) {
			// The item is captured as final so the resend listener below acts on this position's
			// member.
			final TimerCallUserState us =list.get(position);
			Holder h;
			if (convertView == null) {
				h = new Holder();
				convertView =LayoutInflater.from(context).inflate(R.layout.sl_timercall_number_item, parent,false);
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.tx = (ImageView) convertView.findViewById(R.id.tx);
				h.tel = (TextView) convertView.findViewById(R.id.tel);
				h.del = (TextView) convertView.findViewById(R.id.del);
				h.bz = (TextView) convertView.findViewById(R.id.bz);
				h.pb=(MiniProgressBar)convertView.findViewById(R.id.progressBar5);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			Tools.face(context, h.tx, us.telno);
			// Shows the contact name for the number when ContactUtil finds one, else the number
			// itself.
			String n = ContactUtil.getNameByTelno(us.telno);
			if (n != null) {
				h.name.setText(n);
			} else {
				h.name.setText(us.telno);
			}
			h.tel.setText(us.telno);
			int st=us.state;
			int faultColor = Color.rgb(246, 92, 35);
			// Reset to gray on every bind because rows are recycled; without it, a reused row that
			// showed a failure would keep the fault color.
			h.bz.setTextColor(getResources().getColor(R.color.gray));
			// Type is tested by bits: 0x801001 & 0x801000 = 0x801000 > 0, so such a type takes the
			// call branch. The call test comes first, so a type with both bits set is shown as a
			// call.
			if ((us.type&TimerCallUserState.TYPE_CALL)>0) {
				if (st == TimerCallUserState.TST_INVALID) {// 当状态为无效值时，提示读取中...。
					h.bz.setText("读取中...");
					// The progress bar and the resend button are shown exclusively: the button
					// appears only for settled states (reading, failed or successful).
					h.pb.setVisibility(View.GONE);
					h.del.setVisibility(View.VISIBLE);
				} else if (st < 0) {
					h.bz.setTextColor(faultColor);
					h.bz.setText("语音失败");
					h.pb.setVisibility(View.GONE);
					h.del.setVisibility(View.VISIBLE);
				} else if (st == 0) {
					h.bz.setText("成功");
					h.pb.setVisibility(View.GONE);
					h.del.setVisibility(View.VISIBLE);
				}else if(st == 1){
					h.bz.setText("正在处理..");
					h.pb.setVisibility(View.VISIBLE);
					h.del.setVisibility(View.GONE);
				}else if(st == 2){
					h.bz.setText("等待处理..");
					h.pb.setVisibility(View.VISIBLE);
					h.del.setVisibility(View.GONE);
				}else{
					h.bz.setText("呼出");
					h.pb.setVisibility(View.VISIBLE);
					h.del.setVisibility(View.GONE);
				}
			}else if((us.type&TimerCallUserState.TYPE_SMS)>0){
				// SMS rows use only the sign of state: 0 is success, negative is failure and
				// positive is pending.
				if(st == 0){
					h.bz.setText("短信成功");
					h.pb.setVisibility(View.GONE);
					h.del.setVisibility(View.VISIBLE);
				}else if(st < 0){
					h.bz.setTextColor(faultColor);
					h.bz.setText("短信失败");
					h.pb.setVisibility(View.GONE);
					h.del.setVisibility(View.VISIBLE);
				}else{
					h.bz.setText("短信发送");
					h.pb.setVisibility(View.VISIBLE);
					h.del.setVisibility(View.GONE);
				}
			}
			// The listener is rebound on every bind, so a recycled view resends for the member it
			// currently shows.
			h.del.setText("再发送");
			h.del.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					mConnectServerDialog = DialogUtil.getLoadingDialog(
							AutoCallMemberActivity.this, "正在提交请求...");
					mConnectServerDialog.show();

					// The resend and reload run off the main thread; Recall posts
					// CONUSER_STATE_CHANGE, which dismisses this dialog.
					new Thread( new Recall(us)).start();
				}
			});
			return convertView;
		}
		class Holder {
			TextView name, tel, bz ,del;
			ImageView tx;
			MiniProgressBar pb;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			Intent intent = new Intent(mcontext, SelectorUI2.class);
			startActivityForResult(intent, SELECT_CONTENT);
			break;
		case R.id.refresh:
			mConnectServerDialog = DialogUtil
					.getLoadingDialog(this, "数据读取中...");
			mConnectServerDialog.show();
			try {
				new Thread(readState).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.ibtn_reedit:
			// Opens the editor for the same group id and finishes this screen, so it is not left
			// behind the editor.
			Intent it=new Intent(mcontext, AutoCallAddActivity.class);
			it.putExtra("grpid", timercall.getGrpid());
			startActivity(it);
			finish();
			break;
			
		}
	}
	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("TIMERCALL_STATE_CHANGED");
		myIntentFilter.addAction("SMS_STATE_CHANGED");
		// targetSdk 34: a receiver registered at run time must say whether it is exported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter);
		}
	}
	private BroadcastReceiver receiver= new BroadcastReceiver() {

		// onReceive runs on the main thread here, like the handler, so both touch gmList from one
		// thread.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("TIMERCALL_STATE_CHANGED")) {
				// Missing extras fall back to grpid 0 and state 999999; a call row updated with
				// 999999 shows as dialing out.
				int grpid = intent.getIntExtra("grpid", 0);
				String telno = intent.getStringExtra("telno");
				int state = intent.getIntExtra("state", 999999);
				// Only the first row that matches group, number and type is updated, and then the
				// loop stops; the row object is changed in place.
				for (int i = 0; i < gmList.size(); i++) {
					TimerCallUserState us = gmList.get(i);
					// 只更新这两种呼叫类型的成员
					if (grpid == us.grpid && us.telno.equals(telno) && (us.type == 0x801001||us.type == 0x801004)) {
						us.state = state;
						gmList.set(i, us);
						mAdpter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals("SMS_STATE_CHANGED")) {
				// SMS_STATE_CHANGED
				int grpid = intent.getIntExtra("grpid", 0);
				String telno = intent.getStringExtra("telno");
				int state = intent.getIntExtra("state", 999999);
				for (int i = 0; i < gmList.size(); i++) {
					TimerCallUserState us = gmList.get(i);
					// SMS rows match only when the type equals TYPE_SMS exactly, unlike the bit
					// test in getView.
					if (grpid == us.grpid && us.telno.equals(telno)&& us.type == TimerCallUserState.TYPE_SMS) {
						us.state = state;
						gmList.set(i, us);
						mAdpter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

	};
}
