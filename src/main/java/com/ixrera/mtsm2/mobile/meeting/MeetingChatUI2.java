/*
 * Shows one conference as a chat screen: a strip of members, a message history stored as MsgP2M
 * rows, start and restart controls, a whiteboard in a sliding drawer, text, face and picture
 * sending, and a popup for a call in progress. onCreate reads the "tid" extra, loads the Conf with
 * that mid, builds the views, registers a broadcast receiver, and picks one of three panel layouts
 * from the conference state. Server and network work runs on plain threads. Those threads report
 * back by sending the What codes declared as fields to a Handler that was created on the main
 * thread. Members are kept in mmMap, keyed by phone number, and copied into mUsers for the
 * horizontal list. mUsers always ends with a type-1 cell that opens the contact selector.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.chat.FaceAdapter;
import com.ixrera.mts.chat.FacePageAdeapter;
import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mts.xlistview.MsgListView;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.WhiteBoard;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.contact.SelectorUI2;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.ixrera.mtsm2.mobile.setting.SubFun;
import com.ixrera.mtsm2.mobile.ui.CallingPopupWindow;
import com.ixrera.mtsm2.mobile.ui.CustomDialog;
import com.ixrera.mtsm2.mobile.ui.HorizontalListView;
import com.ixrera.mtsm2.mobile.ui.TimerDialog;
import com.ixrera.mtsm2.sip.util.SipCall;
import com.ixrera.mtsm2.sip.util.SipCallback;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.obvelia.mtsm.phone.MobilePhoneUtils;
import org.obvelia.mtsm.ui.CirclePageIndicator;
import org.obvelia.mtsm.ui.InstantAutoCompleteTextView;
import org.obvelia.mtsm.ui.JazzyViewPager;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.net.NetType;
import org.obvelia.net.NetUtil;

/**
 * The activity is its own click and touch listener. onClick switches on the view id for the header
 * buttons, the start and restart buttons and the whiteboard buttons, and onTouch handles only the
 * input box and the history list.
 */
public class MeetingChatUI2 extends MyActivity  implements OnTouchListener, OnClickListener{
	private String TAG = this.getClass().getSimpleName();
	private MsgListView msgListView;
	private MeetingChatAdapter chatAdapter;
	private ArrayList<MeetingChat> chatList;
	
	private TextView edit,cancel;
	private ImageButton delete;
	private LinearLayout delete_panel,meeting_tools_panel;
	
	private MtsmApplication mApp;
	private InputMethodManager imm;
	
	private String tid;
	private int ttype;
	private Button restart_btn,start_btn;
	private EditText meetingNameEt;
	private ChatFooter1 chatFooter;
	/**
	 * Holds the most recently created instance; onCreate assigns it before anything else runs.
	 */
	public static MeetingChatUI2  instance=null;

	
	private CallingPopupWindow callWindow;
	/**
	 * Set on the first focus gain whether or not a popup was shown, so the call check in
	 * onWindowFocusChanged runs once for each activity instance.
	 */
	private boolean callWindowCreated;
	
	private LinearLayout call_mark,base_ll;
	
	private BroadcastReceiver receiver;
	
	private Conf thisConf;
	
	/**
	 * What codes handled by the Handler from intiHandler; worker threads and SIP callbacks send
	 * these instead of touching views themselves.
	 */
	private final int CONF_USERS_STATE_CHANGED = 103;
	private final int NET_IS_3G = 104;
	private final int START_CONF_SUCC = 106;
	private final int START_CONF_FAIL = 107;
	private final int CHAT_IMAGE_UPLOAD = 108;
	private final int STOPPLAY_ANDFINISH = 109;
	private final int UNEDIT_MEETING_NAME_ET = 110;
	private final int START_CONF_FAIL_BY_LYLJ = 111;
	private Handler handler;
	private String corpid;
	private String userid;
	private LinearLayout server_state,net_state;
	private SharePreferenceUtil mSpUtil;
	
	private Context mcontext;
	private Dialog loadingDialog;
	
	
	/**
	 * The list the head adapter displays; mUserDataSetChanged rebuilds it from mmMap each time, so
	 * an entry added here directly lasts only until the next rebuild.
	 */
	private ArrayList<MeetingUser> mUsers;
    private HorizontalListView headListView;
    private HorizontalListViewAdapter headListViewAdapter;
    private LinearLayout faceLinearLayout;
    private RelativeLayout msg_type_chooser;
    private ImageButton mode_pic_btn;
    private ModeOnClickListener listener;

	/**
	 * A fixed name inside the temp folder, so the camera's output and the upload under
	 * CAMERA_REQUEST_CODE point at the same file; each capture overwrites the last one.
	 */
	private static final String TEMP_IMAGE_NAME = "camera_chattemp.jpg";

	public InstantAutoCompleteTextView transferText;
	
	boolean isMicSpeakmode=false;
	boolean isMutemode = false;
	
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	private final int SELECT_CONTENT = 201;
	private final int IMAGE_REQUEST_CODE = 202;
	private final int CAMERA_REQUEST_CODE = 203;
    private final int RESULT_REQUEST_CODE = 204;
    
    /**
     * A comma-joined list of numbers that the start and restart clicks write on the main thread
     * just before they launch CreateConf or RestartConf, which read it on their own thread.
     */
    private String strConfDn = "";
    private TimerDialog timerDialog;
    /**
     * Seconds. The worker threads sleep loadTime*1000 ms, which is 10 000 ms, before they send the
     * SIP notice, and the start dialog's TimerDialog is given the same value.
     */
    private final int loadTime = 10;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "-------onCreate----------");
		super.onCreate(savedInstanceState);
		instance =  this;
		mcontext = this;
		mApp = (MtsmApplication) getApplicationContext();
		setContentView(R.layout.sl_meetinglayout2);
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		corpid = mSpUtil.getCorpId();
		userid = mSpUtil.getUserId();
		Intent intent = getIntent();
		if(intent==null){
			finish();
		}
		Bundle bundle = intent.getExtras();
		// ttype is fixed at 3, and incoming MsgP2M and Calling objects are compared with it to
		// decide whether they belong to this screen.
		ttype = 3;
		if(bundle!=null){
			tid = bundle.getString("tid");
		}
		// tid must be a numeric string because it is parsed as the conference mid. Without it
		// thisConf stays null and the screen opens in the not-yet-created layout.
		if(tid!=null){
			int mid = Integer.parseInt(tid);
			thisConf = new ConfDao().getByMid(mid);
		}
		// The Handler is created here, on the main thread, so it binds to the main looper and
		// handleMessage runs where views may be changed.
		intiHandler();

		base_ll = (LinearLayout) findViewById(R.id.base_ll);
		
		// Both collections must exist before initView, which adds the own entry to mUsers when
		// there is no conference, and before the head adapter is built on mUsers.
		mUsers = new ArrayList<MeetingUser>();
		mmMap = new HashMap<String, MeetingUser>();
		
		headListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        headListViewAdapter = new HorizontalListViewAdapter(this,mUsers,thisConf); 
        headListView.setAdapter(headListViewAdapter);
		// Only the trailing cell with type 1 reacts to a tap; it opens SelectorUI2, and the picked
		// contacts come back in onActivityResult under SELECT_CONTENT.
		headListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HorizontalListView lv = (HorizontalListView) parent;
				MeetingUser mUser = (MeetingUser) lv.getItemAtPosition(position);
				if(mUser.getType()==1){
					Intent intent = new Intent(mcontext, SelectorUI2.class);
                    startActivityForResult(intent, SELECT_CONTENT);
				}
			}
		});
		
		
		call_mark = (LinearLayout) findViewById(R.id.call_mark);
		call_mark.setOnClickListener(this);
		call_mark.setVisibility(View.GONE);
		// The order matters. initView creates chatList, chatAdapter, faceLinearLayout and
		// faceViewPager, which initData, initChatTypeChooser and initFacePager then use, and the
		// panel switching below needs msg_type_chooser from initChatTypeChooser.
		registerReceiver();
		initView();
		initWhiteBoard();
		initData();
		initChatTypeChooser();
		initFacePager();

		// With no tid only the naming box, the member strip and the start button are usable; the
		// chat footer, delete bar, type chooser and face panel are hidden.
		if(tid==null){
			meeting_tools_panel.setVisibility(View.VISIBLE);
			start_btn.setVisibility(View.VISIBLE);
			restart_btn.setVisibility(View.GONE);
			
			chatFooter.setVisibility(View.GONE);
			delete_panel.setVisibility(View.GONE);
			msg_type_chooser.setVisibility(View.GONE);
			faceLinearLayout.setVisibility(View.GONE);
		}
		
		// States 0, 1 and 2 each pick a panel method, and any other state falls back to the
		// state-0 layout; start_btn is hidden as soon as a conference exists.
		if(thisConf!=null){
			start_btn.setVisibility(View.GONE);
			if(thisConf.getState()==0){
				newMeetingInitPanel();
			}else if(thisConf.getState()==1){
				runningMeetingInitPanel();
			}else if(thisConf.getState()==2){
				sleepingMeetingInitPanel();
			}else{
				newMeetingInitPanel();
			}
		}
	}
	
	
	/**
	 * The drawer that hosts the whiteboard fragment; it is shown only while openNotes is true.
	 */
	SlidingDrawer slidingDrawer;
	/**
	 * 初始化设置白板
	 */
	protected void initWhiteBoard() {
		// The drawer starts hidden and openNotes false until a whiteboard button or a
		// JOIN_MEETING_WHITEBOARD broadcast opens it.
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		slidingDrawer.setVisibility(View.GONE);
		openNotes = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A conference in any state but 2 refreshes its members from the server on a thread. With
		// no conference, or in state 2, the list is rebuilt at once from local data. Both paths
		// end in CONF_USERS_STATE_CHANGED.
		if(thisConf!=null && thisConf.getState()!=2){
			try {
				  new Thread(readState).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			handler.sendEmptyMessage(CONF_USERS_STATE_CHANGED);
		}
	}
	
	/**
	 * Runs off the main thread. It fetches the configuration, then replaces the local ConfUsers
	 * rows for this confid with the server's list (clear first, then saveOrUpdate each row) before
	 * asking the Handler to rebuild the strip.
	 */
	private Runnable readState = new Runnable(){
		public void run(){
			//同步会议的最新的成员状态
			if(thisConf!=null){
				// the whiteboard server settings (getWbTcpAddr/Port, getWbFtpPort) come from getConfig
				service.getConfig();
				List cUsers = service.getConfUsers(String.valueOf(thisConf.getConfid()));
				ConfUsersDao cuDao = new ConfUsersDao();
				cuDao.clearConfUsers(thisConf.getConfid());
				for(int i=0;i<cUsers.size();i++){
					ConfUsers cu = (ConfUsers) cUsers.get(i);
					cuDao.saveOrUpdate(cu);
				}
			}
			// This is sent even when thisConf is null, so the Handler still adds the own entry and
			// dismisses the loading dialog.
			handler.sendEmptyMessage(CONF_USERS_STATE_CHANGED);
		}
	};
	
	/**
	 * service is shared by readState and the invite threads in onActivityResult; CreateConf and
	 * RestartConf build their own FacadeImpl.
	 */
	private IFacade service = new FacadeImpl();
	private ConfUsersDao cudao = new ConfUsersDao();
	/**
	 * With a conference, each local ConfUsers row becomes a MeetingUser keyed by phone number, and
	 * a name found in the contacts replaces the stored one. Rows are put into mmMap without
	 * clearing it first, so entries added earlier stay even when the database no longer has them.
	 * Without a conference only the own extension and user name are put in, as type 0.
	 */
	private void ConfUsersDataSetChanged(){
		if(thisConf!=null){
			List users = cudao.getConfUsers(thisConf.getConfid());
			for(int i=0;i<users.size();i++){
				ConfUsers user = (ConfUsers) users.get(i);
				MeetingUser mUser = new MeetingUser(user);
				String name = ContactUtil.getNameByTelno(user.getTel());
				if(name!=null){
					mUser.setName(name);
				}
				mmMap.put(user.getTel(), mUser);
			}
		}else{
			MeetingUser self = new MeetingUser();
			self.setTel(mSpUtil.getUserFjh());
			self.setName(mSpUtil.getUserName());
			self.setType(0);
			mmMap.put(self.getTel(), self);
		}
		mUserDataSetChanged();
		
	}
	/**
	 * mUsers is refilled in mmMap's HashMap iteration order, not in the order of insertion. A new
	 * type-1 MeetingUser is then appended as the last cell, the one that the head list's click
	 * handler answers.
	 */
	private void mUserDataSetChanged(){
		mUsers.clear();
		for(Object key:mmMap.keySet()){
			mUsers.add(mmMap.get(key));
		}
		MeetingUser mUser = new MeetingUser();
		mUser.setType(1);
		mUsers.add(mUser);
		headListViewAdapter.notifyDataSetChanged();
	}
	/**
	 * Keyed by phone number, so picking a number that is already present adds nothing.
	 */
	private Map<String,MeetingUser> mmMap;
	private void intiHandler(){
		// Every case runs on the main thread and may touch views; workers send only the What code,
		// plus msg.obj for CHAT_IMAGE_UPLOAD.
		handler  = new Handler(){
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Besides rebuilding members, this dismisses loadingDialog if one was set and
				// hides the keyboard opened for the meeting name box.
				case CONF_USERS_STATE_CHANGED:
					ConfUsersDataSetChanged();
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
					imm.hideSoftInputFromWindow(meetingNameEt.getWindowToken(), 0);

					break;
					
				case NET_IS_3G:
					Toast.makeText(mcontext, "当前网络为移动数据网络，电话拨通后网络会中断，请你在会议管理界面确认会议成员与会状态后再加入电话会议。", Toast.LENGTH_LONG).show();
					break;
				// The success and failure cases dismiss the timerDialog that the start or restart
				// click showed before it launched the worker, so they expect that dialog to exist.
				case START_CONF_SUCC:
					
					timerDialog.dismiss();
					Toast.makeText(mcontext, "会议发起成功。", Toast.LENGTH_LONG).show();
					NetType nt = NetUtil.netConnectType(mcontext);
					if(nt!=null && nt.isMobileNet()){
						Toast.makeText(mcontext, "请你在会议管理界面确认会议成员与会状态后再加入电话会议。", Toast.LENGTH_LONG).show();
					}
					break;
				case START_CONF_FAIL:
					Toast.makeText(mcontext, R.string.confstartfail,
							Toast.LENGTH_LONG).show();
					timerDialog.dismiss();
					break;
				case START_CONF_FAIL_BY_LYLJ:
					Toast.makeText(mcontext, "开启会议失败，分机开启了留言拦截。", Toast.LENGTH_LONG).show();
					timerDialog.dismiss();
					break;
				// msg.obj is the MeetingChat built by UploadMeetingImg. It is added here because
				// chatList is the adapter's backing list and must change on the main thread.
				case CHAT_IMAGE_UPLOAD:
					chatList.add((MeetingChat) msg.obj);
					BroadcastManager.huihuaReload();
					chatAdapter.notifyDataSetChanged();
					msg_type_chooser.setVisibility(View.GONE);
					break;
				// The same steps as the confirm button of the Back dialog in onClick: stop the
				// playing record, refresh, end the call, clear the record and finish.
				case STOPPLAY_ANDFINISH:
					mApp.getPlayingRecord().setStart(false);
					chatAdapter.notifyDataSetChanged();
					Receiver.endcall();
					mApp.setPlayingRecord(null);
					finish();
					break;
				// Posted by CreateConf once the server has returned a conference id; it locks the
				// name box and switches to the running layout.
				case UNEDIT_MEETING_NAME_ET:
					meetingNameEt.setEnabled(false);
					meetingNameEt.setBackgroundDrawable(null);
					runningMeetingInitPanel();
					break;
				}
			}
		};
	}
	
	//创建电话会议，延迟后发送创建通知
	private class CreateConf implements Runnable{
		/**
		 * Set from the dialog button that started this worker: "是" gives true and "否" gives false.
		 * It is passed through to the create call unchanged.
		 */
		boolean luyin;
		public CreateConf(boolean ly){
				luyin = ly;
 		}
		/**
		 * Checks connectivity first. If the own extension's sub function has both isDnd and
		 * isLiuyanLanjie, updSubMail is called before creating. Wi-Fi uses AddConf and other
		 * networks use addConfNotCallLast, although the start click only gets here when the
		 * network is not mobile.
		 */
		public void run() {
			NetType nt =  NetUtil.netConnectType(mcontext);
			if(!NetUtil.isNetConnected(mcontext)){
				handler.sendEmptyMessage(START_CONF_FAIL);
			}else{
				IFacade service = new FacadeImpl();
				int[] conf;
				SubFun sf = service.getSubFunction(mSpUtil.getUserFjh());
				if(sf!=null){
					if(sf.isDnd() && sf.isLiuyanLanjie()){
						//取消留言拦截
						service.updSubMail(mSpUtil.getUserFjh(), true);
					}
				}
				if(nt.isWifiNet()){
					conf = service.AddConf(meetingNameEt.getText().toString(), strConfDn, luyin);
				}else{
					conf = service.addConfNotCallLast(meetingNameEt.getText().toString(), strConfDn, luyin);
				}
				// conf[0] is used as the mid and conf[1] as the confid, and any confid of zero or
				// less is reported as START_CONF_FAIL.
				if(conf[1]<=0){
					if(conf[1]==-201){
						handler.sendEmptyMessage(START_CONF_FAIL);
					}else{
						handler.sendEmptyMessage(START_CONF_FAIL);
					}
				}else{
					// the whiteboard server settings (getWbTcpAddr/Port, getWbFtpPort) come from getConfig
					service.getConfig();
					// Builds thisConf in memory with the new ids and the own userid as creator and
					// manager. tid is set to the mid, so sendMsg, uploads and onRefresh can parse
					// it afterwards.
					thisConf=new Conf();
					thisConf.setMid(conf[0]);
					thisConf.setConfid(conf[1]);
					thisConf.setCreateuserid(Integer.parseInt(userid));
					thisConf.setManageuserid(Integer.parseInt(userid));
					tid = String.valueOf(conf[0]);
					headListViewAdapter.setConf(thisConf);
					// The view changes go through the Handler because this runs on the worker
					// thread; the broadcast then announces that the meeting screen is open for
					// ttype 3 and the new mid.
					handler.sendEmptyMessage(UNEDIT_MEETING_NAME_ET);
					BroadcastManager.chatMeetingUIOpen(3, String.valueOf(thisConf.getMid()));
					// The worker sleeps loadTime seconds, then sends SIP message 2080 with the
					// confid. ConfCreateCallback turns the outcome into START_CONF_SUCC or
					// START_CONF_FAIL, which is what finally dismisses the timer dialog.
					try {
						Thread.sleep(loadTime*1000);//延迟以后发通知
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SipCall sipCall = new SipCall(new ConfCreateCallback());
					sipCall.sendSipMsg(2080,conf[1],0, "");
				}
			}
		}
	}
	//重启电话会议，延迟后发送创建通知
		private class RestartConf implements Runnable{
			/**
			 * Same flow as CreateConf, but it reuses the mid and name of the existing thisConf. It
			 * skips the sub function check, builds no new Conf and posts no
			 * UNEDIT_MEETING_NAME_ET.
			 */
			boolean luyin;
			public RestartConf(boolean ly){
					luyin = ly;
			}
			public void run() {
				NetType nt =  NetUtil.netConnectType(mcontext);
				if(!NetUtil.isNetConnected(mcontext)){
					handler.sendEmptyMessage(START_CONF_FAIL);
				}else{
					IFacade service = new FacadeImpl();
					int[] conf;
					if(nt.isWifiNet()){
						conf = service.restartConf(thisConf.getMid()+"", thisConf.getName() , strConfDn, luyin);
					}else{
						conf = service.restartConfNotCallLast(thisConf.getMid()+"", thisConf.getName(), strConfDn, luyin);
					}
					if(conf[1]<=0){
						handler.sendEmptyMessage(START_CONF_FAIL);
					}else{
						if(conf[1]<=0){
							handler.sendEmptyMessage(START_CONF_FAIL);
						}else{
							// the whiteboard server settings (getWbTcpAddr/Port, getWbFtpPort) come from getConfig
							service.getConfig();
							MtsmApplication.getInstance().getSpUtil().getCorpId();
							try {
								Thread.sleep(loadTime*1000);//加载时间
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
									SipCall sipCall = new SipCall(new ConfCreateCallback());
									sipCall.sendSipMsg(2080,conf[1],0, "");
						}
					}
				}
			}
		}
	/**
	 * SipCall reports through this object. Both outcomes are posted to the Handler rather than
	 * touching views, so the dialog is dismissed on the Handler's thread.
	 */
	private class ConfCreateCallback implements SipCallback{
		@Override
		public void success() {
			handler.sendEmptyMessage(START_CONF_SUCC);
		}
		@Override
		public void fault() {
			handler.sendEmptyMessage(START_CONF_FAIL);
		}
	}
	/**
	 * Every request code is skipped on RESULT_CANCELED, and super is called in all cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case SELECT_CONTENT:
				if(resultCode==Activity.RESULT_OK){
					ArrayList al = data.getCharSequenceArrayListExtra("datas");
					if(al!=null){
						ConfUsersDao cfDao = new ConfUsersDao();
						//如果是会议未创建，未发送邀请短息。
						if(thisConf==null){
							// Before the conference exists, picked contacts only go into mmMap,
							// with no database row and no server call, and numbers already present
							// are skipped.
							for(int i=0;i<al.size();i++){
								ContactSelectorResult csr = (ContactSelectorResult) al.get(i);
								if(!mmMap.containsKey(csr.getTel())){
									MeetingUser mUser = new MeetingUser();
									mUser.setTel(csr.getTel());
									mUser.setName(csr.getName());
									mmMap.put(csr.getTel(), mUser);
								}
							}
						}else{
							// With a conference, a pick is added only in state 1 and only for a
							// number not yet in mmMap. A local ConfUsers row is saved, the
							// server's addConfUser runs on its own thread, and Util.KickConfUser
							// is called with 1 and the number. In other states the picks are
							// dropped without a message.
							for(int i=0;i<al.size();i++){
								ContactSelectorResult csr = (ContactSelectorResult) al.get(i);
								if(thisConf.getState()==1 && !mmMap.containsKey(csr.getTel())){
									//只有会议开启状态，才能使用邀请功能。
									ConfUsers user = new ConfUsers();
									user.setConfid(thisConf.getConfid());
									user.setName(csr.getName());
									user.setTel(csr.getTel());
									cfDao.saveOrUpdate(user);
									MeetingUser mUser = new MeetingUser(user);
									mmMap.put(csr.getTel(), mUser);
									final String tel = csr.getTel();
									new Thread(new Runnable(){
										public void run(){
											service.addConfUser(thisConf.getConfid(), tel);
										}
									}).start();
									Util.KickConfUser(thisConf.getConfid(),1,csr.getTel());
								}
								
							}
						}
						mUserDataSetChanged();
					}
				}
				break;
			//相册选择的图片
			case IMAGE_REQUEST_CODE:
                // Turns the returned content URI into a file path; a null path shows a toast and
                // stops before any upload thread starts.
                String img_path = Tools.pickedImagePath(this, data.getData());
                Log.i(TAG, "-----img_path------"+img_path);
                if (img_path == null) {
                    Toast.makeText(this, "无法读取该图片", Toast.LENGTH_LONG).show();
                    break;
                }
                new Thread(new UploadMeetingImg(img_path)).start();
			  	break;
			// 拍照的照片，并返回路径，之后放到图片上传过程中
			case CAMERA_REQUEST_CODE:
				// The camera wrote to cameraTempPath through the EXTRA_OUTPUT that showImageDialog
				// set, which it does only when an SD card is present, so the same check guards the
				// upload.
				if (Tools.hasSdcard()) {
					String path = cameraTempPath();
					new Thread(new UploadMeetingImg(path)).start();

				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}

				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Runs on a worker thread. It compresses the picked file into the meeting's image folder,
	 * stores an image-type MsgP2M row whose content is the new file name, updates the message
	 * title, posts the bubble to the Handler, then uploads. If the source file is missing nothing
	 * happens.
	 */
	private class UploadMeetingImg implements Runnable{
		String img_path;
		UploadMeetingImg(String path){
			this.img_path = path;
		}
		@Override
		public void run() {
			// tid and thisConf must be set here because both the folder and the rows use the
			// conference mid.
			File imgFile = new File(img_path);
			//先压缩到指定目录下，然后再传输
			if (imgFile.exists()) {
				//这里的扩展名不依赖于原来的图片扩展名
				long time = System.currentTimeMillis();
				// The name comes from the current time in milliseconds, whatever the source
				// extension was; a time of 123456789 gives "123456789.jpg".
				String saveName = String.valueOf(time)+".jpg";
				String savePath = Tools.meetingImgFolder(Integer.parseInt(tid)) + saveName;

				Log.i(TAG, "----UploadMeetingImg-------");

				Utils.compressionFile(img_path, savePath);

				// Only the saved file name is stored as the message text, not the full path.
				String msg = saveName;
				MeetingChat chat = new MeetingChat();
				chat.ttype = 3;
				chat.mid = thisConf.getMid();
				chat.tid = userid;
				chat.text = msg; 
				chat.isLocal = false; 
				chat.chat_type = 2099202;
				chat.msgtype = 2099202;
				chat.stime = DateUtil.nowDateTime();
				
				MsgP2M p2m = MsgP2M.p2mMsg(thisConf.getMid(), 2099202, msg);

				MsgP2MDao dao = new MsgP2MDao();
				dao.saveOrUpdate(p2m);
				
				com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
				newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
				newTitle.setTtype(ttype);
				newTitle.setTid(tid);
				newTitle.setMid(thisConf.getMid());
				newTitle.setType(2099202);//消息类型。
				newTitle.setUpdatetime(p2m.getStime());
				newTitle.setRemark("[图片]");
				//获取最后的聊天消息的创建时间
				MsgTitleDao mtdao = new MsgTitleDao();
				com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
				// An existing title keeps its createms, so only its update time and preview
				// change; a new title is stamped with the current time.
				newTitle.setCreatems(oldTitle==null?System.currentTimeMillis():oldTitle.getCreatems());
				// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
				AddressUpdataUtils.updateMsgTitle(newTitle);

				// The bubble is posted before the upload, so it appears while
				// Tools.uploadMeetingImage is still running on this same worker thread.
				handler.obtainMessage(CHAT_IMAGE_UPLOAD, chat).sendToTarget();
				//上传指定的文件
				Tools.uploadMeetingImage(savePath, thisConf.getConfid(), thisConf.getMid());
			} 
		}
	}



	/**
	 * Tapping the input shows the keyboard, swaps the footer to its send button and hides the face
	 * panel. Touching the history hides every panel and the keyboard and restores the show button.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets both views still handle the touch themselves, for focus on the
		// EditText and scrolling on the list.
		switch(v.getId()){
        case R.id.chatting_content_et:
            imm.showSoftInput(chatFooter.chatting_content_et,  0);   
            chatFooter.showBtn.setVisibility(View.GONE);
            chatFooter.sendBtn.setVisibility(View.VISIBLE);
            faceLinearLayout.setVisibility(View.GONE);
            break;
        case R.id.chatting_history_lv:
            faceLinearLayout.setVisibility(View.GONE);
            msg_type_chooser.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(
            		chatFooter.chatting_content_et.getWindowToken(), 0); 
            chatFooter.sendBtn.setVisibility(View.GONE);
            chatFooter.showBtn.setVisibility(View.VISIBLE);
            break;
		}
		return false;
	}

	/**
	 * One handler for most buttons on the screen, chosen by view id. The start and restart
	 * branches check, in turn, the network, the login and the network type before any dialog
	 * appears.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves multi-select mode: the selected checks are cleared, the checkboxes are hidden and
		// the footer comes back in place of the delete bar.
		case R.id.cancel:
			edit.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			chatAdapter.checks.clear();
			chatAdapter.showCheckBox=false;
			chatFooter.setVisibility(View.VISIBLE);
			delete_panel.setVisibility(View.GONE);

			chatAdapter.notifyDataSetChanged();
			break;
		// If a recording is playing, a dialog asks before stopping it and leaving; otherwise the
		// screen finishes at once.
		case R.id.back:
			if(mApp.getPlayingRecord()!=null){
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder.setTitle("您确定要停止播放录音并退出当前界面么").setMessage(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mApp.getPlayingRecord().setStart(false);
						chatAdapter.notifyDataSetChanged();
						Receiver.endcall();
						mApp.setPlayingRecord(null);
						finish();
					}
				});
				customBuilder.create().show();
			}else{
				this.finish();
			}
			break;
		// Enters multi-select mode: the adapter shows checkboxes, the footer gives way to the
		// delete bar and the open panels close.
		case R.id.edit:
			edit.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			chatAdapter.showCheckBox=true;
			chatFooter.setVisibility(View.GONE);
			delete_panel.setVisibility(View.VISIBLE);
			faceLinearLayout.setVisibility(View.GONE);
            msg_type_chooser.setVisibility(View.GONE);
			chatAdapter.notifyDataSetChanged();
			break;
			
		// On confirm, each checked chat is deleted from MsgP2M by its createms, ttype and tid and
		// removed from chatList; then the checks are cleared and the list redrawn.
		case R.id.delete:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle("选择的信息将被删除").setMessage(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						Map<Long, MeetingChat> map = chatAdapter.checks;
						for(Object o:map.keySet()){
							MeetingChat chat = map.get(o);
							// meeting messages are MsgP2M rows
							MsgP2MDao dao = new MsgP2MDao();
							dao.deleteP2M(chat.createms,chat.ttype,chat.tid);
							chatList.remove(chat);
						}
						chatAdapter.checks.clear();
						chatAdapter.notifyDataSetChanged();
						dialog.dismiss();
				}
			});
			customBuilder.create().show();
			
			
			break;
		// Toggles the whiteboard. A closed drawer with no conference ignores the tap. Opening
		// shows the drawer and calls createWhiteboard, closing calls uninitialize on the fragment,
		// and openNotes flips after either.
		case R.id.add_white_board:
			if(!openNotes && thisConf==null){
				break;//会议未创建，没有白板
			}
			if(openNotes){
				//关闭
				slidingDrawer.close();
				slidingDrawer.setVisibility(View.GONE);
				limnerNotes.uninitialize();
				
			}else{
				//打开
				slidingDrawer.setVisibility(View.VISIBLE);
				slidingDrawer.open();
				
				createWhiteboard();
			}
			openNotes = !openNotes;
			break;
		// The mark strip reopens the call popup, which must already exist because the strip is
		// shown only by callWindowShow or its dismiss listener.
		case R.id.call_mark:
			call_mark.setVisibility(View.GONE);
			callWindow.showAtLocation(base_ll, Gravity.CENTER, -100, -100);
			break;
			
		// Restart builds the number list from the local ConfUsers rows, with the other numbers
		// first and the own number last; rows 801, 8001 (own) and 802 give "801,802,8001". With no
		// rows nothing further happens.
		case R.id.restart_btn:
			if(!NetUtil.isNetConnected(mcontext)){
				Toast.makeText(mcontext, "当前无网络连接！", Toast.LENGTH_LONG).show();
			}else if(!Receiver.isLogin()){
				Toast.makeText(mcontext, "当前服务器连接中断，请重新登录！", Toast.LENGTH_LONG).show();
			}else{
				
				NetType nt = NetUtil.netConnectType(mcontext);
				if(nt==null){
					Toast.makeText(mcontext, "手机网络不可用！", Toast.LENGTH_LONG).show();
				}else{
					if(nt.isMobileNet()){
						Toast.makeText(mcontext, "此功能目前只支持在WIFI环境下使用。", Toast.LENGTH_LONG).show();
					}else{
						String hm = ""; 
						List confUsers = new ConfUsersDao().getConfUsers(thisConf.getConfid());
						String myTel = "";
						for(int i=0;i<confUsers.size();i++){
							ConfUsers cu = (ConfUsers) confUsers.get(i);
							if(ContactUtil.isMyPhone(cu.getTel())){
								if( nt!=null && nt.isMobileNet()){
									handler.sendEmptyMessage(NET_IS_3G);
								}
								myTel = cu.getTel();
							}else{
								hm += (hm.length()==0?"":",") + cu.getTel();
							}
						}
						if(myTel.length()>0){
							hm += (hm.length()==0?"":",") + myTel;
						}
						
						// Either dialog button shows a 10-second TimerDialog and starts
						// RestartConf, passing true for "是" and false for "否".
						if(confUsers.size()>0){
							strConfDn = hm;
							AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			                builder.setTitle("是否开启会议录音？");  
			                //定义按钮  
			                builder.setPositiveButton("是", new AlertDialog.OnClickListener()  
			                {  
			  
			                    public void onClick(DialogInterface dialog, int whichButton)  
			                    {  
			                    	timerDialog = new TimerDialog(MeetingChatUI2.this, R.style.Dialog,"会议创建中...", 10);
			        				timerDialog.show();
			        				new Thread(new RestartConf(true)).start();
			                    }  
			                });  
			  
			                builder.setNegativeButton("否", new AlertDialog.OnClickListener()  
			                {  
			                    public void onClick(DialogInterface dialog, int whichButton)  
			                    {  
			                    	timerDialog = new TimerDialog(MeetingChatUI2.this, R.style.Dialog,"会议创建中...", 10);
			        				timerDialog.show();
			        				new Thread(new RestartConf(false)).start();
			                    }  
			                });  
			  
			  
			                AlertDialog dialog = builder.create();  
			                // The window attributes are set to 300 by 200 pixels before show.
			                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
			                params.width = 300;  
			                params.height = 200;  
			                dialog.getWindow().setAttributes(params);  
			                dialog.show(); 
							
						}
					}
				}
				
				
				
			}
			
			
			
			break;
		case R.id.testwhiteboard:
			if(!openNotes && thisConf==null){
				break;//会议未创建，没有白板
			}
			if(openNotes){
				//关闭
				slidingDrawer.close();
				slidingDrawer.setVisibility(View.GONE);
				limnerNotes.uninitialize();
				
			}else{
				//打开
				slidingDrawer.setVisibility(View.VISIBLE);
				slidingDrawer.open();
				
				createWhiteboard();
			}
			openNotes = !openNotes;
			break;
		// Start is debounced by isFastDoubleClick, then checks, in order: a non-blank name, at
		// least one member, the network, the login, and a network that is not mobile.
		case R.id.start_btn:
			if(!isFastDoubleClick()){
			if("".equals(meetingNameEt.getText().toString().trim())){
				Toast.makeText(mcontext, "请输入会议名称。", Toast.LENGTH_LONG).show();
			}else if(mmMap.isEmpty()){
				Toast.makeText(mcontext, "无与会人员。", Toast.LENGTH_LONG).show();
			}else if(!NetUtil.isNetConnected(mcontext)){
				Toast.makeText(mcontext, "当前无网络连接！", Toast.LENGTH_LONG).show();
			}else if(!Receiver.isLogin()){
				Toast.makeText(mcontext, "当前服务器连接中断，请重新登录！", Toast.LENGTH_LONG).show();
			}else{
				NetType nt = NetUtil.netConnectType(mcontext);
				if(nt==null){
					Toast.makeText(mcontext, "手机网络不可用！", Toast.LENGTH_LONG).show();
				}else{
					if(nt.isMobileNet()){
						Toast.makeText(mcontext, "此功能目前只支持在WIFI环境下使用。", Toast.LENGTH_LONG).show();
					}else{
						String hm = ""; 
						// the members' numbers (not the "add" cell), the own number last as restart_btn does
						String myTel = "";
						// mUsers is walked rather than mmMap; the type-1 add cell is skipped and
						// the own number is moved to the end, as the restart branch does.
						for(MeetingUser mu : mUsers){
							if(mu.getType()==1){
								continue;
							}
							if(ContactUtil.isMyPhone(mu.getTel())){
								myTel = mu.getTel();
							}else{
								hm += (hm.length()==0?"":",") + mu.getTel();
							}
						}
						if(myTel.length()>0){
							hm += (hm.length()==0?"":",") + myTel;
						}
						if(mUsers.size()>0){
							SharePreferenceUtil mSpUtil = 
									MtsmApplication.getInstance().getSpUtil();
							final int acnt = mSpUtil.getConfAcnt();
							// The size includes the trailing add cell: with getConfAcnt 5, four
							// members give size 5 and pass, while a fifth member makes 6 and is
							// refused.
							if(mUsers.size() > acnt){
								Toast.makeText(mcontext, "会议人数超出上限！", Toast.LENGTH_LONG).show();
							}else{
								strConfDn = hm;
								AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				                builder.setTitle("是否开启会议录音？");  
				                //定义按钮  
				                builder.setPositiveButton("是", new AlertDialog.OnClickListener()  
				                {  
				  
				                    public void onClick(DialogInterface dialog, int whichButton)  
				                    {  
				                    	timerDialog = new TimerDialog(MeetingChatUI2.this, R.style.Dialog,"会议创建中...", loadTime);
				        				timerDialog.show();
				        				new Thread(new CreateConf(true)).start();
				                    }  
				                });  
				  
				                builder.setNegativeButton("否", new AlertDialog.OnClickListener()  
				                {  
				                    public void onClick(DialogInterface dialog, int whichButton)  
				                    {  
				                    	timerDialog = new TimerDialog(MeetingChatUI2.this, R.style.Dialog,"会议创建中...", loadTime);
				        				timerDialog.show();
				        				new Thread(new CreateConf(false)).start();
				                    }  
				                });  
				  
				  
				                AlertDialog dialog = builder.create();  
				                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
				                params.width = 300;  
				                params.height = 200;  
				                dialog.getWindow().setAttributes(params);  
				                dialog.show(); 
							}
						}
					}
				}
					
								
			}
			}
			break;
		}
	}
	/**
	 * Time of the last click that isFastDoubleClick accepted; rejected clicks do not move it.
	 */
	private long lastClickTime = 0;
	 /**
	  * A click within 2000 ms of the last accepted one returns true. Clicks at t, t+1500 and
	  * t+2500 are accepted, rejected and accepted, because t+2500 is measured from t. The first
	  * click always passes because lastClickTime starts at 0.
	  */
	 private boolean isFastDoubleClick() {
	        long time = System.currentTimeMillis();   
	        long timeD = time - lastClickTime;
	        if ( 0 < timeD && timeD < 2000) {
	            return true;   
	        }     
	        lastClickTime = time;   
	        return false;   
	    }
	

	
	/**
	 * Same setup as createWhiteboard, but it joins the board described by the WhiteBoard object
	 * from the broadcast instead of creating one.
	 */
	private void joinWhiteboard(WhiteBoard whiteboard) {
		if (thisConf == null) {
			System.out.println("thisConf is null");
		} else {
			// The whiteboard address and ports come from shared preferences. corpid and userid
			// must be numeric strings because initialize takes them as ints.
			String tcpAddr = mSpUtil.getWbTcpAddr();
			int tcpPort = mSpUtil.getWbTcpPort();
			int ftpPort = mSpUtil.getWbFtpPort();
		
			// The fragment is looked up from the layout each time and kept in limnerNotes, so the
			// close paths can call uninitialize on the same object.
			limnerNotes = (MeetingWhiteboardFragment) getFragmentManager().findFragmentById(R.id.sliding_content);
			limnerNotes.initialize(thisConf.getMid(), thisConf.getConfid(), tcpAddr, tcpPort, ftpPort, Integer.parseInt(corpid), Integer.parseInt(userid));
			limnerNotes.startJoinWhiteboard(whiteboard.getId(), whiteboard.getType(), whiteboard.getWidth(), whiteboard.getHeight(), whiteboard.getFileName(), whiteboard.getDownloadPath());
		}
	}
	/**
	 * Opens a new whiteboard session for this conference in the fragment; with no conference it
	 * only prints to stdout.
	 */
	private void createWhiteboard() {
		if(thisConf==null ){
			System.out.println("thisConf is null"); 
		}else{
			String tcpAddr = mSpUtil.getWbTcpAddr();
			int tcpPort = mSpUtil.getWbTcpPort();
			int ftpPort = mSpUtil.getWbFtpPort();
		
			limnerNotes = (MeetingWhiteboardFragment) getFragmentManager().findFragmentById(R.id.sliding_content);
			limnerNotes.initialize(thisConf.getMid(), thisConf.getConfid(), tcpAddr, tcpPort, ftpPort, Integer.parseInt(corpid), Integer.parseInt(userid));
			limnerNotes.startCreateWhiteboard();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "-------onWindowFocusChanged----------");
		super.onWindowFocusChanged(hasFocus);
		if(!callWindowCreated){
			// 首次获得焦点时，若本会议正在通话则显示呼叫浮动窗口
			MtsmApplication mapp = (MtsmApplication) getApplicationContext();
			Calling calling = mapp.getCalling();
			if(calling!=null){
				if(calling.getCalling_ttype()==ttype && calling.getCalling_tid().equals(tid)){
					callWindowShow(this);
				}
			}
			// Set whether or not a popup was shown. Later calls for this screen come through the
			// P2M_CALL_IN broadcast instead.
			callWindowCreated = true;
		}

	}
	
	/**
	 * Each close that goes through finish reports the screen as closed to BroadcastManager and
	 * unregisters the receiver.
	 */
	@Override
	public void finish() {
		BroadcastManager.chatMeetingUIClose();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, as on a second finish, and that exception is swallowed here.
		try{
			unregisterReceiver(receiver);
		}catch (Exception e) {
		}
		super.finish();
	}
	/**
	 * Back closes an open whiteboard before anything else. Otherwise it asks before stopping a
	 * playing record, or finishes. Back is always consumed; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(openNotes){
				limnerNotes.onCloseFullScreen();
				// close the session and the drawer as add_white_board does, so the next one starts anew
				slidingDrawer.close();
				slidingDrawer.setVisibility(View.GONE);
				limnerNotes.uninitialize();
				openNotes = !openNotes;
			}else{
				if(mApp.getPlayingRecord()!=null){
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
					customBuilder.setTitle("您确定要停止播放录音并退出当前界面么").setMessage(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The stop-and-finish work is sent through the Handler instead of
							// being done inline as the back button's dialog does.
							handler.sendEmptyMessage(MeetingChatUI2.this.STOPPLAY_ANDFINISH);
						}
					});
					customBuilder.create().show();
				}else{
					this.finish();
					break;
				}
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Loads this conference's MsgP2M rows and adds them from the last index to the first, so
	 * chatList holds them in the reverse of the DAO's order.
	 */
	private void initData(){
		if(thisConf != null){
			chatList.clear();
			List<MsgP2M> chats = new MsgP2MDao().getList(thisConf.getMid());
			for(int i=chats.size()-1;i>=0;i--){
				MsgP2M p2m = chats.get(i);
				MeetingChat chat = new MeetingChat(p2m);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Finds the views, builds chatList and its adapter, and sets the meeting name. The network and
	 * server status bars stay hidden until the STATE_* broadcasts show them.
	 */
	private void initView() {
		server_state = (LinearLayout) findViewById(R.id.server_state);
		server_state.setVisibility(View.GONE);
		net_state = (LinearLayout) findViewById(R.id.net_state);
		net_state.setVisibility(View.GONE);
		
		edit = (TextView) findViewById(R.id.edit);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		edit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		

		delete = (ImageButton) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		delete_panel = (LinearLayout) findViewById(R.id.delete_panel);
		
		meeting_tools_panel = (LinearLayout) findViewById(R.id.meeting_tools_panel);
		
		new ContactDao();
		
		chatList = new ArrayList<MeetingChat>();
		
		msgListView = (MsgListView) findViewById(R.id.chatting_history_lv);
		
		chatFooter = (ChatFooter1) findViewById(R.id.nav_footer);
		
		chatAdapter = new MeetingChatAdapter(mcontext, chatList);
		
		msgListView.setAdapter(chatAdapter);
		
		meetingNameEt = (EditText)this.findViewById(R.id.meetingName);
		
		// A new meeting gets a default name in the pattern "yyyy/MM/dd HH:mm" and an own entry of
		// type 0 with no name; the first rebuild in mUserDataSetChanged replaces that entry.
		if(thisConf==null){
			meetingNameEt.setText(DateUtil.convertDateToString
					("yyyy/MM/dd HH:mm", new Date(System.currentTimeMillis())));
			MeetingUser self = new MeetingUser();
			self.setTel(mSpUtil.getUserFjh());
			self.setType(0);
			mUsers.add(self);
		}else{
			meetingNameEt.setText(thisConf.getName());
			meetingNameEt.setEnabled(false);
			meetingNameEt.setBackgroundDrawable(null);
		}
		
		chatFooter.setChatFooter1ClickListener(new ChatFooterClickListener());
		// keys is filled from the face map's keySet, and getGridView indexes both keys and the
		// map's values by the same number, so both rely on iterating the same unchanged map.
		Set<String> keySet = MtsmApplication.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

		msgListView.setOnTouchListener(this);
		
		// "false"即为不需要上拉刷新功能
		msgListView.setPullLoadEnable(false);
		msgListView.setXListViewListener(new XListViewListener());		
        msgListView.setAdapter(chatAdapter);  
        // Scrolls to the last row, which is -1 while the list is still empty.
        msgListView.setSelection(chatAdapter.getCount()-1);
		
        
        faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
        faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
        
        chatFooter.chatting_content_et.setOnTouchListener(this);
        
		restart_btn = (Button) findViewById(R.id.restart_btn);
		restart_btn.setOnClickListener(this);
		start_btn = (Button) findViewById(R.id.start_btn);
		start_btn .setOnClickListener(this);

		findViewById(R.id.add_white_board).setVisibility(View.VISIBLE);
		findViewById(R.id.add_white_board).setOnClickListener(this);
		
		findViewById(R.id.testwhiteboard).setOnClickListener(this);
	}
	/**
	 * Pull-to-refresh loads older messages, and load-more only logs.
	 */
	private class XListViewListener implements MsgListView.IXListViewListener{
		@Override
		public void onRefresh() {
			Log.i(TAG, "------onRefresh--------");
			MsgP2MDao dao = new MsgP2MDao();
			// With messages shown, getMoreList is asked for rows older than the first chat's
			// createms. Each row is inserted at index 0, so a returned [a, b, c] makes chatList
			// start c, b, a.
			if(chatList.size()>0){
				MeetingChat chat0 = chatList.get(0);
				List<MsgP2M> list = dao.getMoreList(Integer.parseInt(tid),chat0.createms);
				for(MsgP2M p2m : list){
					MeetingChat c = new MeetingChat(p2m);
					chatList.add(0,c);
				}
				chatAdapter.notifyDataSetChanged();
				// The selection moves to the last inserted row, so the view stays near the
				// boundary between old and new messages.
				msgListView.setSelection(list.size() - 1);
			}else if(tid!=null){
				// With an empty list but a tid, the whole list for that mid is loaded the same
				// way.
				List<MsgP2M> list = dao.getList(Integer.parseInt(tid));
				for(MsgP2M p2m : list){
					MeetingChat c = new MeetingChat(p2m);
					chatList.add(0,c);
				}
				chatAdapter.notifyDataSetChanged();
				msgListView.setSelection(list.size() - 1);
			}
		}
		@Override
		public void onLoadMore() {
			Log.i(TAG, "------onLoadMore--------");
		}
	}
	/**
	 * 初始化聊天内容类型选项卡
	 */
	private void initChatTypeChooser(){
		// The chooser is hidden until the footer's show button toggles it; only the picture button
		// is wired.
		msg_type_chooser = (RelativeLayout) findViewById(R.id.msg_type_chooser);
		msg_type_chooser.setVisibility(View.GONE);
		mode_pic_btn = (ImageButton) this.findViewById(R.id.add_pic_btn);
		
        listener = new ModeOnClickListener();
        
        mode_pic_btn.setOnClickListener(listener);

	}
	/**
	 * The picture button opens the gallery-or-camera dialog and closes the chooser.
	 */
	private class ModeOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.add_pic_btn:
				showImageDialog();
				msg_type_chooser.setVisibility(View.GONE);
				break;
			}
		}
	}
	/**
	 * Whitespace-only text is ignored. Otherwise the chat is shown, stored as a MsgP2M row under
	 * the mid parsed from tid, summarised in the title row with the full text as its preview, and
	 * sent to the server for the conference's confid.
	 */
	private void sendMsg(){
		String msg = chatFooter.getText().toString();
		if(msg.trim().equals("")){
		}else {
			MeetingChat chat = new MeetingChat();
			chat.ttype = ttype;
			chat.tid = userid;
			chat.text = msg; 
			chat.isLocal = false; 
			chat.chat_type = 2099201;
			chat.stime = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
			chatList.add(chat);
			
			//保存消息到本地P2M数据库
			MsgP2M p2m = MsgP2M.p2mMsg(Integer.parseInt(tid), 2099201, msg);
			MsgP2MDao dao = new MsgP2MDao();
			dao.saveOrUpdate(p2m);
			
			//保存消息标题，更新列表，message根据消息标题呈现。
			com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
			newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
			newTitle.setTtype(ttype);
			newTitle.setTid(tid);
			newTitle.setMid(Integer.parseInt(tid));
			newTitle.setType(2099201);
			newTitle.setUpdatetime(p2m.getStime());
			newTitle.setRemark(msg);
			//获取最后的聊天消息的创建时间
			MsgTitleDao mtdao = new MsgTitleDao();
			com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
			newTitle.setCreatems(oldTitle==null?System.currentTimeMillis():oldTitle.getCreatems());
			// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
			AddressUpdataUtils.updateMsgTitle(newTitle);
			BroadcastManager.huihuaReload();
			chatAdapter.notifyDataSetChanged();
			
			chatFooter.setText("");
			// The input is cleared before the send call, so the text cannot be sent twice;
			// thisConf must be set by now.
			IFacade service = new FacadeImpl();
			service.sendMeetingMsg(thisConf.getConfid()+"", msg);
			
			msgListView.setSelection(msgListView.getBottom()); 
			imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
		}
		
	}
	
	
	/**
	 * A single receiver serves the meeting messages, call popup events, whiteboard joins and
	 * connection banners; each action is matched by exact string.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("MSG_P2M")) {
					Log.i(TAG, "MSG_P2M");
					MsgP2M p2m = (MsgP2M) intent.getExtras().getSerializable("msg");
					// A message belongs to this screen only when its ttype is 3, tid is set and
					// its mid equals tid.
					boolean thisMeeting = p2m.ttype == ttype && tid!=null && p2m.mid==Integer.parseInt(tid);
					if(thisMeeting && p2m.getMsgtype()==2097424){
						// Message type 2097424 reloads thisConf from the local database by confid
						// and switches to the running layout; type 2097680 switches to the
						// sleeping layout.
						thisConf = new ConfDao().getByConfid(p2m.getConfid());
						runningMeetingInitPanel();
					}else if(thisMeeting && p2m.getMsgtype()==2097680){
						sleepingMeetingInitPanel();
					}
					// Every message that passes the same test, including those two types, is also
					// added as a chat bubble.
					if(p2m.ttype == ttype && tid!=null && p2m.mid==Integer.parseInt(tid)){
						MeetingChat chat = new MeetingChat(p2m);
						chatList.add(chat);	
						chatAdapter.notifyDataSetChanged();
					}
				}else if(action.equals("P2M_CALL_IN")){
					Log.i(TAG, "P2M_CALL_IN");
					callWindowShow(MeetingChatUI2.this);
				} else if (action.equals("STOP_UI_MEETING_CHAT_CALLING")) {
					Log.i(TAG, "STOP_UI_MEETING_CHAT_CALLING");
					call_mark.setVisibility(View.GONE);
					if(callWindow!=null){
						callWindow.dismiss();
					}
				}  else if(action.equals("MEETING_CHAT_UI_LOAD")){
					Log.i(TAG, "-------MEETING_CHAT_UI_LOAD-------------");
					chatAdapter.notifyDataSetChanged();
				}else if(action.equals("MEETING_END")){
					Log.i(TAG, "-------BoradcastManager.MEETING_END-------------");
					// A missing confid extra reads as 0. Only this conference's end triggers
					// stopMeeting.
					int id = intent.getIntExtra("confid", 0);
					if(thisConf!=null && id==thisConf.getConfid()){
						stopMeeting();
					}
				}else if(action.equals("PALY_RECORD_START")){
					Log.i(TAG, "-------PALY_RECORD_START-------------");
					chatAdapter.notifyDataSetChanged();
				}else if(action.equals("PALY_RECORD_STOP")){
					Log.i(TAG, "-------PALY_RECORD_STOP-------------");
					chatAdapter.notifyDataSetChanged();
				} else if(action.equals("STATE_NET_DISCONNECT")){
					net_state.setVisibility(View.VISIBLE);
				} else if(action.equals("STATE_NET_CONNECT")){
					net_state.setVisibility(View.GONE);
				}else if(action.equals("STATE_SERVER_DISCONNECT")){
					server_state.setVisibility(View.VISIBLE);
				} else if(action.equals("STATE_SERVER_CONNECT")){
					server_state.setVisibility(View.GONE);
				} else if(action.equals("VOIP_CALL_ANSWER")){
					//设置呼出状态。
					if(callWindow!=null){
						// Only acts when the popup exists. Status 3 is written to the shared
						// Calling object and shown in the popup.
						Calling call = mApp.getCalling();
						call.setCStatus(3);
						callWindow.showCallStatus(3);
					}
				}else if(action.equals("JOIN_MEETING_WHITEBOARD")){
					// A join for another conference is ignored, and a join is refused with a toast
					// while a board is already open.
					int confid = intent.getIntExtra("confid", 0);
					if(thisConf!=null && (confid==thisConf.getConfid())){
						if(openNotes){
							Toast.makeText(mcontext, "已开启了一个白板，不能加入。", Toast.LENGTH_LONG).show();
						}else{
							WhiteBoard wb = (WhiteBoard) intent.getSerializableExtra("whiteboard");
							slidingDrawer.setVisibility(View.VISIBLE);
							slidingDrawer.open();
							joinWhiteboard(wb);
							openNotes = !openNotes;
						}
					}
				}else if(action.equals("MEETING_STATE_CHANGE")){
					// Rebuilds the strip from the local ConfUsers rows without asking the server.
					ConfUsersDataSetChanged();
				}
			}
		};
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MSG_P2M");
		myIntentFilter.addAction("P2M_CALL_IN");
		myIntentFilter.addAction("STOP_UI_MEETING_CHAT_CALLING");
		myIntentFilter.addAction("MEETING_CHAT_UI_LOAD");
		myIntentFilter.addAction("MEETING_END");
		myIntentFilter.addAction("PALY_RECORD_START");
		myIntentFilter.addAction("PALY_RECORD_STOP");
		myIntentFilter.addAction("STATE_NET_CONNECT");
		myIntentFilter.addAction("VOIP_CALL_ANSWER");
		myIntentFilter.addAction("STATE_NET_DISCONNECT");
		myIntentFilter.addAction("STATE_SERVER_CONNECT");
		myIntentFilter.addAction("STATE_SERVER_DISCONNECT");
		myIntentFilter.addAction("JOIN_MEETING_WHITEBOARD");
		myIntentFilter.addAction("MEETING_STATE_CHANGE");
		// targetSdk 34: a receiver registered at run time must say whether it is exported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// With RECEIVER_NOT_EXPORTED, only broadcasts sent from within this app reach the
			// receiver; platforms before Tiramisu take the two-argument form.
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter);
		}
		Log.i(TAG, "----------MeetingChatUI注册广播----------");
	}

	public void UpdateList(final int selectedItem)
	{

	   ListAdapter la = msgListView.getAdapter();
	   int itemNum = msgListView.getCount();
	   HashMap item;
	   for(int i= 0; i<itemNum; i++)
	   {
	         item = (HashMap) la.getItem(i);
	   }
	   
	   chatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The popup and its listeners are built once, on first use, and reuse only refreshes its
	 * number and status. The first build needs thisConf, and every call needs a non-null Calling
	 * in the application.
	 */
	private void callWindowShow(final Activity ui) {
		if(callWindow==null){
			call_mark.setVisibility(View.GONE);
			callWindow = new CallingPopupWindow(ui,null);
			callWindow.telname.setText(thisConf.getName());
			callWindow.face.setImageResource(R.drawable.huiyi);
			// When the popup closes, the mark strip stays visible only if the active Calling has
			// this ttype and tid, so it can be tapped to reopen the popup.
			callWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					MtsmApplication mapp = (MtsmApplication) getApplicationContext();
					Calling calling = mapp.getCalling();
					if(calling!=null){
						if(calling.getCalling_ttype()==ttype && calling.getCalling_tid().equals(tid)){
							call_mark.setVisibility(View.VISIBLE);
						}else{
							call_mark.setVisibility(View.GONE);
						}
					}else{
						call_mark.setVisibility(View.GONE);
					}
				}
			});
			callWindow.hide.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					callWindow.dismiss();
				}
			});
			callWindow.btn_voiptran.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for a phone number in a new input box and passes the text to
					// Receiver.transfer when OK is pressed.
					transferText = new InstantAutoCompleteTextView(
							Receiver.mContext, null);
					transferText.setInputType(InputType.TYPE_CLASS_PHONE);
					new AlertDialog.Builder(mcontext)
							.setTitle(Receiver.mContext
									.getString(R.string.transfer_title))
							.setView(transferText)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Receiver.transfer(transferText
													.getText().toString());

										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

										}
									}).show();
				}
			});
			// 耳机模式/免提模式
			callWindow.mic_speak.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// isMicSpeakmode, not AudioManager, records whether speaker mode was
						// turned on, so the first tap always turns it on.
						AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
						if (isMicSpeakmode) {
							am.setSpeakerphoneOn(false);
							callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_nor);
						} else {
							am.setSpeakerphoneOn(true);
							callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_chk);
						}
						isMicSpeakmode = !isMicSpeakmode;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// 静音控制
			callWindow.ivpnmute.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Mute is tracked the same way by isMutemode, and the button image follows
						// that flag.
						AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
						if (isMutemode) {
							am.setMicrophoneMute(false);
							callWindow.ivpnmute.setBackgroundResource(R.drawable.ivpnmute_nor);
						} else {
							am.setMicrophoneMute(true);
							callWindow.ivpnmute.setBackgroundResource(R.drawable.ivpnmute_chk);
						}
						isMutemode = !isMutemode;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Ends the call and closes the popup, but leaves the screen open.
			callWindow.stop_talk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					stopMeeting();
				}
			});
			callWindow.btn_keybd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(callWindow!=null){
						callWindow.showKeyBoard();
					}
				}
			});
		}
		

		// The popup's name is replaced by the calling number each time, overwriting the conference
		// name set at build time.
		Calling calling = mApp.getCalling();
		callWindow.telname.setText(calling.getCalling_telin());
		callWindow.showCallStatus(calling.getCStatus());
		
		call_mark.setVisibility(View.VISIBLE);
		// The popup is offset by 24 and 36 pixels from the centre of base_ll.
		callWindow.showAtLocation(base_ll, Gravity.CENTER, 24, 36);
	}
	
	/**
	 * Ends the phone call, the ringtone and the SIP call. Any exception is only printed. The
	 * finally block still clears Calling and hides the mark strip and popup.
	 */
	private void stopMeeting() {
		try {
			MobilePhoneUtils.endCall(mcontext);
			
			Receiver.stopRingtone();
			Receiver.endcall();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			mApp.setCalling(null);
			call_mark.setVisibility(View.GONE);
			if(callWindow!=null){
				callWindow.dismiss();
			}
		}
	}
	/**
	 * Item 0 picks an image through ACTION_GET_CONTENT, and item 1 starts the camera; both return
	 * to onActivityResult.
	 */
	private void showImageDialog() {
		new AlertDialog.Builder(this)
		.setTitle( "选择图片" )
		.setItems( new String[]{ "选择本地图片", "拍照" } ,
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which )
				{
					switch ( which ) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
		                    intentFromGallery  
		                            .setAction(Intent.ACTION_GET_CONTENT);  
		                    startActivityForResult(intentFromGallery,   
		                            IMAGE_REQUEST_CODE); 
							break;
						case 1:
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (Tools.hasSdcard()) {
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MeetingChatUI2.this, Tools.FILE_PROVIDER, new File(cameraTempPath())));
							}
							startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							break;
					}
				}
			}
		)
		.setNegativeButton( "取消" ,
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ){
						dialog.dismiss();
					}
		} )
		.show();
	}
	
	/**
	 * Receives the footer's button events. The phone, edit-text and talk events do nothing here.
	 */
	private class ChatFooterClickListener implements ChatFooter1.ChatFooter1ClickListener {


		@Override
		public void showBtnOnClickListener() {
			// The show button toggles the chooser between visible and gone.
			if(msg_type_chooser.getVisibility() == View.GONE){
                msg_type_chooser.setVisibility(View.VISIBLE);
            }else{
                msg_type_chooser.setVisibility(View.GONE);
            }
		}

		@Override
		public void sendBtnOnClickListener(String content) {
			sendMsg();
			msg_type_chooser.setVisibility(View.GONE);
		}

		@Override
		public void phoneBtnOnClickListener() {

		}

		@Override
		public void faceBtnOnClickListener() {
			// The keyboard is hidden first; the 80 ms sleep then blocks the UI thread before the
			// face panel is shown and isFaceShow set.
			imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);

            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        
            faceLinearLayout.setVisibility(View.VISIBLE);
            isFaceShow = true;
			
		}

		
		@Override
		public void editTextOnClickListener() {
			
		}
		@Override
		public void talkBtnOnClickListener(MotionEvent MotionArg) {
		}
	}
    
	
	// 表情页中禁止滑动手势
    private OnTouchListener forbidenScroll() {
        // Returning true consumes ACTION_MOVE on a face grid, so the grid does not scroll; other
        // events pass through to item clicks.
        return new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

	/* face */
	private JazzyViewPager faceViewPager;
	/**
	 * Face keys in the face map's keySet order; a face's index into this list matches its index
	 * into the map's values.
	 */
	private List<String> keys;
	/**
	 * The page shown in the face pager, kept current by the indicator and used to turn a grid
	 * position into a face index.
	 */
	private int currentPage = 0;
	private boolean isFaceShow = false;
	
	/**
	 * Builds two face grids, pages 0 and 1, with the Standard effect. The indicator's page
	 * listener keeps currentPage up to date for the grids' click handler.
	 */
	private void initFacePager() {
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 2; i++){
            lv.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
        faceViewPager.setAdapter(adapter);
        faceViewPager.setCurrentItem(currentPage);
        faceViewPager.setTransitionEffect(mEffects[0]);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(faceViewPager);

        adapter.notifyDataSetChanged();

        faceLinearLayout.setVisibility(View.GONE);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        // Eight columns per page; the cell adapter comes from FaceAdapter for the page index.
        gv.setNumColumns(8);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        gv.setGravity(Gravity.CENTER);

        gv.setAdapter(new FaceAdapter(this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position -1 is handled as delete. A ']' just before the cursor removes
                // everything from the last '[' up to the cursor; otherwise one character is
                // removed. Nothing happens at the start of the text.
                if (arg2 == -1) {

                    int selection = chatFooter.chatting_content_et.getSelectionStart();
                    String text = chatFooter.chatting_content_et.getText().toString();
                    if (selection > 0) {
                        // text2 runs from one before the cursor to the end of the text, so it
                        // equals "]" only when the cursor sits right after a ']' at the very end.
                        String text2 = text.substring(selection - 1);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[");
                            int end = selection;
                            chatFooter.chatting_content_et.getText().delete(start,
                                    end);
                        } else {
                            chatFooter.chatting_content_et.getText().delete(
                                    (selection - 1), selection);
                        }
                    }
                } else {
                	
                	// The face index is currentPage * MtsmApplication.NUM + position, so position
                	// 3 on page 1 gives NUM + 3. The same index is used for the drawable in the
                	// map's values and for the text in keys.
                	int count = currentPage * MtsmApplication.NUM + arg2;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) MtsmApplication.getInstance().getFaceMap().values().toArray()[count]);
                    if (null != bitmap) {
                        // The bitmap is scaled to 40 px by the computed factors. The ImageSpan
                        // covers the key from '[' to ']' inclusive, and the result is appended at
                        // the end of the text, not at the cursor.
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getHeight();
                        int newHeight = 40;
                        int newWidth = 40;
                        // 计算缩放因子
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(heightScale, widthScale);
                        // 制作缩放后的图片
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
                                rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(MeetingChatUI2.this, newBitmap);
                        String emojiStr = keys.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        spannableString.setSpan(imageSpan,
                                emojiStr.indexOf('['),
                                emojiStr.indexOf(']') + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        chatFooter.chatting_content_et.append(spannableString);

                    } else {
                        // If the resource does not decode, the raw key text is inserted at the
                        // cursor and the cursor moves past it.
                        String ori = chatFooter.chatting_content_et.getText().toString();
                        int index = chatFooter.chatting_content_et.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, keys.get(count));
                        chatFooter.chatting_content_et.setText(stringBuilder.toString());
                        chatFooter.chatting_content_et.setSelection(index
                                + keys.get(count).length());
                    }
                }

            }
        });
        return gv;
    }

	/**
	 * The path is shared by showImageDialog and the CAMERA_REQUEST_CODE branch; both must resolve
	 * to the same file.
	 */
	private String cameraTempPath() {
		return Tools.tempFolder() + TEMP_IMAGE_NAME;
	}
	
	/**
	 * Running layout: only the chat footer is shown, and the tools, delete bar and panels are
	 * hidden.
	 */
	private void runningMeetingInitPanel() {
		chatFooter.setVisibility(View.VISIBLE);
		delete_panel.setVisibility(View.GONE);
		msg_type_chooser.setVisibility(View.GONE);
		faceLinearLayout.setVisibility(View.GONE);
		meeting_tools_panel.setVisibility(View.GONE);
	}
	
	/**
	 * Sleeping layout: the footer is hidden and the tools panel, holding the restart button, is
	 * shown.
	 */
	private void sleepingMeetingInitPanel() {
		chatFooter.setVisibility(View.GONE);
		delete_panel.setVisibility(View.GONE);
		msg_type_chooser.setVisibility(View.GONE);
		faceLinearLayout.setVisibility(View.GONE);
		meeting_tools_panel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * New layout: footer, tools, delete bar and panels are all hidden.
	 */
	private void newMeetingInitPanel() {
		chatFooter.setVisibility(View.GONE);
		delete_panel.setVisibility(View.GONE);
		msg_type_chooser.setVisibility(View.GONE);
		faceLinearLayout.setVisibility(View.GONE);
		meeting_tools_panel.setVisibility(View.GONE);
	}
	
	/**
	 * initFacePager uses the effect at index 0, which is Standard.
	 */
	private JazzyViewPager.TransitionEffect mEffects[] = { 
		JazzyViewPager.TransitionEffect.Standard,
		JazzyViewPager.TransitionEffect.Tablet, 
		JazzyViewPager.TransitionEffect.CubeIn,
		JazzyViewPager.TransitionEffect.CubeOut,
		JazzyViewPager.TransitionEffect.FlipVertical,
        JazzyViewPager.TransitionEffect.FlipHorizontal,
        JazzyViewPager.TransitionEffect.Stack, 
        JazzyViewPager.TransitionEffect.ZoomIn,
        JazzyViewPager.TransitionEffect.ZoomOut,
        JazzyViewPager.TransitionEffect.RotateUp,
        JazzyViewPager.TransitionEffect.RotateDown, 
        JazzyViewPager.TransitionEffect.Accordion, 
	};

	/**
	 * Set by createWhiteboard or joinWhiteboard. The close paths in onClick, onKeyDown and the
	 * JOIN broadcast call it only while openNotes is true, which is after one of those has run.
	 */
	MeetingWhiteboardFragment limnerNotes;

	/**
	 * True while the drawer holds a board. It is flipped by both whiteboard buttons, by Back and
	 * by a successful join, and a join is refused while it is set.
	 */
	boolean openNotes;

}
