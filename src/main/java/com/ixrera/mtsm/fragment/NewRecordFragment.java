package com.ixrera.mtsm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.adapter.NewRecordListAdapter;
import com.ixrera.mtsm.bean.RecordFroType;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.OpenedChatTag;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI;
import com.ixrera.mtsm2.mobile.service.ServiceUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yiqiao.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.RegisterService;

public class NewRecordFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>{

	private static final int ADAPTER_REFRESH = 207;
	private static final int LOADDATA_FAILED = 209;
	private ListView content;
	private Context mContext;
	private ArrayList<RecordFroType> datas;
	private SharePreferenceUtil mSpUtil;
	private OpenedChatTag openChatUI;
	private OpenedChatTag openMeetingUI;
	private MtsmApplication mApp;
	private NewRecordListAdapter newRecordListAdapter;
	private ExecutorService singleThreadExecutor;
	
	public NewRecordFragment() {
		mContext = UIUtils.getContext();
		datas = new ArrayList<RecordFroType>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View new_recordfragment = inflater.inflate(R.layout.new_recordfragment, null);
		mApp = (MtsmApplication) UIUtils.getContext();
		mSpUtil = mApp.getSpUtil();
		initView(new_recordfragment);
		singleThreadExecutor = Executors.newSingleThreadExecutor();
		initListMsg();
		registerReceiver();
		// the message poll (ReceiveMsgService) that onDestroy and exitsystem cancel
		ServiceUtil.invokeTimerService(mContext);
		return new_recordfragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initListMsgNum();
	}
	
	private void initListMsgNum() {
		if (singleThreadExecutor != null && datas.size() != 0) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					int msgNumSun = 0;
					for (int i = 0; i < datas.size(); i++) {
						RecordFroType recordFroType = datas.get(i);
						int msgNumByOType = odao.getMsgNumByOType(recordFroType.getType());
						recordFroType.setMsgNum(msgNumByOType);
						msgNumSun += msgNumByOType;
					}
					mHandler.sendEmptyMessage(ADAPTER_REFRESH);
				}
			});
		}
	}

	private void initListMsg() {
			if (singleThreadExecutor != null) {
				singleThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						DataFromSoap soap = new DataFromSoap();
						JSONArray array = soap.ohgetorderclass();
						if (array != null) {
							datas.clear();
							for (int i = 0; i < array.length(); i++) {
								try {
									RecordFroType recordFroType = new RecordFroType();
									JSONObject o = array.getJSONObject(i);
									String typename = o.getString("typename");
									String ordertype = o.getString("ordertype");
									recordFroType.setTitle(typename);
									recordFroType.setType(ordertype);
									datas.add(recordFroType);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							RecordFroType recordFroType = new RecordFroType();
							recordFroType.setTitle("个人消息");
							recordFroType.setType("-1");
							datas.add(recordFroType);
							initListMsgNum();
						} else {
							mHandler.sendEmptyMessage(LOADDATA_FAILED);
						}
					}
				});
			} else {
				UIUtils.makeToakt("消息容器失效,请重启客户端!");
			}
	}
	
	/** 未读数变了(打开了会话、新消息等): 重新统计各类别的未读数 */
	private void initDatas() {
		initListMsgNum();
	}
	
	
	private void initView(View v) {
		content = (ListView) v.findViewById(R.id.listView1);
		datas.clear();
		newRecordListAdapter = new NewRecordListAdapter(datas);
		content.setAdapter(newRecordListAdapter);
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecordFroType data = datas.get(position);
				if (data != null) {
					Intent intent = new Intent(getActivity(),OrdersListActivity.class);
					intent.putExtra("title", data.getTitle());
					intent.putExtra("type", data.getType());
					getActivity().startActivity(intent);
				}
				
			}
		});
	}
	
	OrdersDao odao = new OrdersDao();
	private final int SYNCH_DATA_DONE = 208;
	private final MyHandler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private final WeakReference<NewRecordFragment> mFragment;

		public MyHandler(NewRecordFragment activity) {
			mFragment = new WeakReference<NewRecordFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NewRecordFragment fragment = mFragment.get();
			if(fragment != null){
				switch (msg.what) {
				case ADAPTER_REFRESH:
					if (fragment.newRecordListAdapter != null) {
						fragment.newRecordListAdapter.notifyDataSetChanged();
					}
					break;
				case LOADDATA_FAILED:
					UIUtils.makeToakt("加载数据失败");
					break;
				}
			}
		}
	}
	
	private void meetingIn(int confid, int cstatus) {
		ConfDao confDao = new ConfDao();
		Conf conf = confDao.getByConfid(confid);
		if (conf == null) {
			callIn(Receiver.lastcnumber, cstatus);
		}else {
			Calling calling = new Calling(cstatus);
			calling.setCalling_ttype(3);
			calling.setCalling_tid(conf.getMid() + "");
			mApp.setCalling(calling);
			if (openMeetingUI != null) {
				if (calling.getCalling_ttype() == openMeetingUI.getTtype() && calling.getCalling_tid().equals(openMeetingUI.getTid())) {//打开的是该会议聊天界面
					BroadcastManager.notifyP2MChatCallIn(confid);
				} else {
					MeetingChatUI.instance.finish();
					Intent intent = new Intent(mContext, MeetingChatUI.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ttype", calling.getCalling_ttype());
					bundle.putString("tid", calling.getCalling_tid());
					bundle.putBoolean("call", true);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					BroadcastManager.chatMeetingUIOpen(calling.getCalling_ttype(), calling.getCalling_tid());
				}
			} else {
				Intent intent = new Intent(mContext, MeetingChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ttype", calling.getCalling_ttype());
				bundle.putString("tid", calling.getCalling_tid());
				bundle.putBoolean("call", true);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				BroadcastManager.chatMeetingUIOpen(calling.getCalling_ttype(), calling.getCalling_tid());
			}
		}
	}

	private void callIn(String tel, int cstatus) {
		int _ttype;
		String _tid;
		ContactDao cdao = new ContactDao();
		Contact c = cdao.getContactByTel(tel);
		if (c != null) {
			_ttype = 1;
			_tid = c.getPid() + "";
		} else {//将tel当作Laddr处理
			SubnumberDao subnumberDao = new SubnumberDao();
			Subnumber subnumber = subnumberDao.getSubBySubL(tel);
			if (subnumber != null) {
				String sub = subnumber.getSubnub();
				Contact subContact = cdao.getContactByTel(sub);
				if (subContact != null) {//sub为主号且所属于此企业
					_ttype = 1;
					_tid = subContact.getPid() + "";
				} else {//sub为主号但不属于此企业
					_ttype = 2;
					_tid = tel;
				}
			} else {//既不是sub,也不是主号
				_ttype = 2;
				_tid = tel;
			}
		}
		Calling calling = new Calling(cstatus);
		calling.setCalling_ttype(_ttype);
		calling.setCalling_tid(_tid);
		calling.setCalling_telin(tel);
		mApp.setCalling(calling);
		if (openChatUI!=null) {
			if (_ttype == openChatUI.getTtype() && _tid.equals(openChatUI.getTid())) {//打开的是该联系人的聊天界面
				BroadcastManager.notifyP2PChatCallIn(tel);
			} else {
				P2PChatUI.instance.finish();
				Intent intent = new Intent(mContext, P2PChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ttype", _ttype);
				bundle.putString("tid", _tid);
				bundle.putBoolean("call", true);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				BroadcastManager.chatUIOpen(_ttype, _tid);
			}
		} else {//没有任何对话打开
			Intent intent = new Intent(mContext, P2PChatUI.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ttype", _ttype);
			bundle.putString("tid", _tid);
			bundle.putBoolean("call", true);
			bundle.putString("callInNumber", tel);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			BroadcastManager.chatUIOpen(_ttype, _tid);
		}
		
	}
	
	public void exitsystem(){
		MtsmApplication mApp = (MtsmApplication) UIUtils.getContext();
		mApp.setLogined(false);
		
		mApp.finishActivity();
        
        mSpUtil.setreloadapp(false);
        
        Receiver.reRegister(0);
        
        Receiver.halt();

		Receiver.mObveliaEngine = null;

		mApp.stopService(new Intent(UIUtils.getContext(),RegisterService.class));
		
		ServiceUtil.cancelTimerService(mContext);
	}
	
	private void openP2PThenCall(String tel) {
		
		int _ttype;
		String _tid;
		ContactDao cdao = new ContactDao();
		Contact c = cdao.getContactByTel(tel);
		if (c != null) {
			_ttype = 1;
			_tid = c.getPid() + "";
		} else {//将tel当作Laddr处理
			SubnumberDao subnumberDao = new SubnumberDao();
			Subnumber subnumber = subnumberDao.getSubBySubL(tel);
			if (subnumber != null) {
				String sub = subnumber.getSubnub();
				Contact subContact = cdao.getContactByTel(sub);
				if (subContact != null) {//sub为主号且所属于此企业
					_ttype = 1;
					_tid = subContact.getPid() + "";
				} else {//sub为主号但不属于此企业
					_ttype = 2;
					_tid = tel;
				}
			} else {//既不是sub,也不是主号
				_ttype = 2;
				_tid = tel;
			}
		}
		Intent intent = new Intent(mContext, P2PChatUI.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ttype", _ttype);
		bundle.putString("tid", _tid);
		bundle.putString("orderToCallTel",tel);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		BroadcastManager.chatUIOpen(_ttype, _tid);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CALL_STOP")) {
				Calling calling_ = mApp.getCalling();
				OpenedChatTag openChat = mApp.getOpenChat();//判断是否是与聊天界面的电话
				if (openChat != null && calling_ != null && openChatUI != null
						&& openChatUI.getTtype() == calling_.getCalling_ttype() && openChatUI.getTid().equals(calling_.getCalling_tid())) {
					mApp.setCalling(null);
					BroadcastManager.stopChatUICalling();
				}
				
				OpenedChatTag  openMeeting = mApp.getOpenMeetingChat();
				if(openMeeting!=null && calling_ != null && openMeetingUI != null && openMeetingUI.getTtype() == calling_.getCalling_ttype() && openMeetingUI.getTid().equals(calling_.getCalling_tid())){
					mApp.setCalling(null);
					BroadcastManager.stopMeetingUICalling();
				}
				
			}else if (action.equals("CHATUI_CLOSE")) {
				openChatUI = null;
				mApp.setOpenChat(null);
			}else if(action.equals("new_order_history")){
                 
                 initListMsgNum();
                 
			 }else if(action.equals("MSG_COUNT_CHANGE")){
				 
				 initDatas();
				 
			 }else if (action.equals("CHATUI_OPEN")) {
					openChatUI = new OpenedChatTag();
					openChatUI.setTtype(intent.getIntExtra("ttype", 0));
					openChatUI.setTid(intent.getStringExtra("tid"));
					mApp.setOpenChat(openChatUI);
					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(openChatUI.getTtype(),openChatUI.getTid());
					initDatas();
				}else if (action.equals("CHATMEETINGUI_CLOSE")) {
					openMeetingUI = null;
					mApp.setOpenMeetingChat(null);
				}else if (action.equals("CHATMEETINGUI_OPEN")) {
					openMeetingUI = new OpenedChatTag();
					openMeetingUI.setTtype(intent.getIntExtra("ttype", 0));
					openMeetingUI.setTid(intent.getStringExtra("tid"));
					mApp.setOpenMeetingChat(openMeetingUI);
					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(openMeetingUI.getTtype(),openMeetingUI.getTid());
					initDatas();
				}else if (action.equals("RELOAD_HUIHUA")) {
					initDatas();
				}else if (action.equals("OPEN_CALL_WINDOWS")) {
					String tel = intent.getStringExtra("tel");
					int cstatus = intent.getIntExtra("cstatus", 0);
					callIn(tel, cstatus);
				}else if (action.equals("OPEN_MEETING_WINDOWS")) {
					int confid = intent.getIntExtra("confid", 0);
					int cstatus = intent.getIntExtra("cstatus", 0);
					meetingIn(confid ,cstatus );
				}else if (action.equals("INIT_MAIN_DATA")) {
					
				}else if (action.equals("EXIT")) {
					 try {
						exitsystem();
					} catch (Exception e) {
					} 
				}else if (action.equals("OPEN_P2P_THEN_CALL")) {
					String tel = intent.getStringExtra("tel");
					openP2PThenCall(tel);
				}else if (action.equals("USER_INFO_LOADED")) {
					int clazz = intent.getIntExtra("clazz", 0);
					Bundle bundle = new Bundle();
					bundle.putInt("clazz",clazz );
					Message msg = new Message();
					msg.setData(bundle);
					msg.what = SYNCH_DATA_DONE;
					mHandler.sendMessage(msg);
				}
		}};
		
	
		
	private void registerReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
  
        myIntentFilter.addAction("new_order_history");
        
        myIntentFilter.addAction("MSG_COUNT_CHANGE");

        // the other actions onReceive handles (calls, open chats, exit)
        for (String action : new String[] { "CALL_STOP", "CHATUI_OPEN", "CHATUI_CLOSE", "CHATMEETINGUI_OPEN",
        		"CHATMEETINGUI_CLOSE", "RELOAD_HUIHUA", "OPEN_CALL_WINDOWS", "OPEN_MEETING_WINDOWS", "EXIT",
        		"OPEN_P2P_THEN_CALL", "USER_INFO_LOADED" }) {
        	myIntentFilter.addAction(action);
        }

        // From Android 13 a dynamically registered receiver needs an export flag; these broadcasts
        // come from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	getActivity().registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	getActivity().registerReceiver(receiver, myIntentFilter);
        }
 }
	
	@Override
	public void onDestroyView() {
		try{
			// the receiver was registered on the activity, so it must be unregistered there
			getActivity().unregisterReceiver(receiver);
		}catch(Exception ex){
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		ServiceUtil.cancelTimerService(mContext);
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		initListMsg();
	}
}
