/*
 * The app's main screen after login: a swipeable set of tabs holding the conversation list, a
 * contact directory in groups, and settings entries. The conversation list is rebuilt from stored
 * message titles whenever a broadcast or a user action changes read state, and tapping a row
 * routes to a chat, meeting, voice-mail, task or web screen by its type. Broadcasts from chat and
 * meeting screens keep openChatUI and openMeetingUI, and their copies in the application object,
 * current, and incoming calls are routed against them. Three background runnables load data and
 * check the network; all UI work they cause goes back through one main-thread Handler.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.app.AutoCallActivity;
import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.Group1Dao;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.Group1;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.ixrera.mtsm2.mobile.contact.CorpContactUI;
import com.ixrera.mtsm2.mobile.contact.GroupUI;
import com.ixrera.mtsm2.mobile.contact.HanziToPinyin;
import com.ixrera.mtsm2.mobile.contact.PersonalContactUI;
import com.ixrera.mtsm2.mobile.contact.SearchContactUI;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI;
import com.ixrera.mtsm2.mobile.meeting.MeetingManageUI;
import com.ixrera.mtsm2.mobile.oa.OaTaskUI;
import com.ixrera.mtsm2.mobile.service.ServiceUtil;
import com.ixrera.mtsm2.mobile.setting.CorpInfoUI;
import com.ixrera.mtsm2.mobile.setting.SelfContactInfoUI2;
import com.ixrera.mtsm2.mobile.setting.SubFunUI;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.ui.DeleteDialog;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.mtsm2.mobile.ui.MyScrollLayout2;
import com.ixrera.mtsm2.mobile.ui.OnViewChangeListener;
import com.ixrera.mtsm2.mobile.ui.SelectAddPopupWindow;
import com.ixrera.mtsm2.mobile.ui.SideBar;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.RegisterService;
import org.obvelia.net.NetUtil;

/**
 * Implements OnViewChangeListener so a swipe on the scroll layout and a tab tap both end in
 * setCurPoint, keeping tab highlight and the visible screen in step.
 */
public class MainUI2 extends MyActivity implements OnViewChangeListener,View.OnClickListener {
	/**
	 * One tab button per screen of mScrollLayout, indexed like the screens; the tag of each holds
	 * its index for mImageViewsClick.
	 */
	private LinearLayout[] mImageViews;
	private int mViewCount;
	/**
	 * Index of the selected tab; its button is kept disabled so tapping it again does nothing.
	 */
	private int mCurSel;
	private MyScrollLayout2 mScrollLayout;
	private ImageView search;
	private ImageView add;
	private ImageView set;
	private TextView jilu;
	private TextView huixintong;
	private TextView shezhi;
	private Context mcontext;
	private LinearLayout top_unreadcount_ll;
	private TextView top_unreadcount_tv;
	private ListView lvHuihua;
	private HuihuaAdapter huihuaAdpter;
	private ArrayList<HuiHua> huihuaDatas;
	/**
	 * Tags of the chat and meeting screens currently open, set and cleared by CHATUI_* and
	 * CHATMEETINGUI_* broadcasts and mirrored into mApp; callIn, meetingIn and CALL_STOP compare
	 * calls against them.
	 */
	private OpenedChatTag openChatUI;
	private OpenedChatTag openMeetingUI;
	private SharePreferenceUtil mSpUtil;
	private MtsmApplication mApp;
	private int contactCorpId;
	private ExpandableListView lvContact; // 分组列表控件
	private ContactAdapter contactAdpter;
	private ArrayList<ContactP> contactDatas;
	
	/**
	 * Keys of the group and child maps that LoadTxl fills and ExAdapter is given; the same string
	 * must be used on both sides.
	 */
	private static final String GROUP_TEXT = "group_text"; // 组名称映射
	private static final String GROUP_TYPE = "grouptype";
	private static final String CHILD_TEXT1 = "child_text1";
	private static final String CHILD_TEXT2 = "child_text2";
	private static final String AD_PID = "adpid";
	private static final String AD_TYPE = "adtype";
	private static final String VIP_BLAN = "vipbaln";
	private static final String VIP_GRADE = "vipgrade";
	
	/**
	 * Group rows of the directory list, bound to ExAdapter by reference; LoadTxl replaces its
	 * contents on the UI thread, never the list object itself.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private NetCheck netCheck;
	private LinearLayout net_state;
	private LinearLayout server_state;
	
	/**
	 * Directory ids held as static, so they outlive this activity; they stay -1 until a load sets
	 * them, and LoadTxl assigns nkfDidrID and nFwDidrID from the directories whose names match.
	 */
	static private int nkfDidrID = -1; 
	static private int nFwDidrID = -1; 
	static private int nKhDidrID = -1;
	
	private TextView clazzTv;
	private LinearLayout bohaopan;
	private LinearLayout houyisheng;
	private LinearLayout huiyi;
	private ImageView liuyanlanjie;
	private Logger log = Logger.getLogger(getClass().getName());
	/**
	 * Child rows, one list per entry of groupData at the same index; LoadTxl adds exactly one
	 * child list per group so the two stay aligned.
	 */
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	/**
	 * Created on the main thread in onCreate, so every message and runnable sent to it from worker
	 * threads runs on the UI thread.
	 */
	private Handler handler;
	private RelativeLayout progressLayout;
	private Intent synchService;
	private Intent msgService;
	private Receiver receiver2;

	/**
	 * Builds the views, registers the in-app receiver and fills the conversation list first, so
	 * broadcasts that arrive later find the list ready. The Handler is created before NetCheck and
	 * LoadTxl are started, because both post to it at once; firstLoginInit does not use it and may
	 * start earlier.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long time1 = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		mcontext = this;
		mApp = (MtsmApplication) getApplicationContext();
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		setContentView(R.layout.sl_activity_main2);
		initView();
		registerReceiver();
		huihuaListChange();
		
		
		TextView tongxin=(TextView)findViewById(R.id.tongxin);
		// Picks one of three title texts by corp ID: two exact IDs, then a four-character prefix.
		// The prefix test needs a corp ID of at least four characters, or substring throws.
		if ("991600238".equals(MtsmApplication.getSharePreferenceUtil().getCorpId()) || "991000399".equals(MtsmApplication.getSharePreferenceUtil().getCorpId())){
			tongxin.setText("亿沟通");
		}else if("9916".equals(MtsmApplication.getSharePreferenceUtil().getCorpId().substring(0,4))){
			tongxin.setText("全信通");
		}else{
			tongxin.setText("汇信通");
		}
		
		
		// Only logs the subtype of the active network; a null NetworkInfo means no active network
		// and is skipped.
		ConnectivityManager connManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			System.out.println("当前网络类型:" + info.getSubtype() + "&" + info.getSubtypeName());
		}
		
		new Thread(firstLoginInit).start();
		// 主UI 送过来的消息
		
		handler = new Handler() {
			// Dispatches status messages from the worker threads: network and server state toggle
			// the two banners and rebroadcast the change, contact load shows the list, and data
			// sync updates the corp name and call class label.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_CONNECT:
					net_state.setVisibility(View.GONE);
					BroadcastManager.netConnect();
					break;
				case NET_DISCONNECT:
					net_state.setVisibility(View.VISIBLE);
					server_state.setVisibility(View.GONE);
					BroadcastManager.netDisconnect();
					break;
				case SERVER_CONNECT:
					server_state.setVisibility(View.GONE);
					BroadcastManager.serverConnect();
					break;
				// A lost server connection also re-initialises the engine through Receiver, while
				// the banner stays visible until SERVER_CONNECT arrives.
				case SERVER_DISCONNECT:
					server_state.setVisibility(View.VISIBLE);
					BroadcastManager.serverDisconnect();
					Receiver.ExceptioninitApplication(MainUI2.this.mcontext);
					break;
				// By the time this runs, LoadTxl's posted swap has already replaced groupData, so
				// the loop expands every group of the new load.
				case LOAD_CONTACT_SUSS:
					contactAdpter.setDataSet(contactDatas); // 加载通信录
					progressLayout.setVisibility(View.GONE);
					lvContact.setVisibility(View.VISIBLE);
					for(int i=0; i<groupData.size();i++){  
						lvContact.expandGroup(i);//展开列表数据
					}  
					break;
				case SYNCH_DATA_DONE:
					TextView corpname = (TextView) findViewById(R.id.corpname);
					corpname.setText(mSpUtil.getCorpName());
					// A clazz of 0 leaves the label untouched; 1000, 1001 and 1002 select the
					// three labels and any other value blanks it, e.g. clazz 1001 shows the
					// local-call text.
					int clazz = msg.getData().getInt("clazz");
					if (clazz != 0) {
						switch (clazz) {
						case 1000:
							clazzTv.setText("内线");
							break;
						case 1001:
							clazzTv.setText("市话");
							break;
						case 1002:
							clazzTv.setText("国内长途");
							break;
						default:
							clazzTv.setText("");
							break;
						}
					}
					break;
				}
			}
		};
		
		// 检测网络和服务器 是否联通状况
		net_state = (LinearLayout) findViewById(R.id.net_state);
		// Both banners start hidden and are only shown by the first NetCheck result, which arrives
		// at once since the loop checks before its first sleep.
		net_state.setVisibility(View.GONE);
		server_state = (LinearLayout) findViewById(R.id.server_state);
		findViewById(R.id.back).setOnClickListener(this);
		server_state.setVisibility(View.GONE);
		netCheck = new NetCheck();
		new Thread(netCheck).start();
		
		
		// 加载通信录
		 contactCorpId = Integer.parseInt(mSpUtil.getCorpId());
		 // The spinner stays up and the list hidden until LOAD_CONTACT_SUSS swaps them back.
		 progressLayout.setVisibility(View.VISIBLE);
		 lvContact.setVisibility(View.GONE);
		 new Thread(new LoadTxl()).start();
		 long time2 = System.currentTimeMillis();
		System.out.println("MainUI2 create OK " + (time2 - time1) + "ms");

	     // A second receiver, of the Receiver class, listens for connectivity changes; it and the
	     // timer service are undone in onDestroy.
	     IntentFilter intentfilter = new IntentFilter();
	     intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	     receiver2 = new Receiver();
	     
	     registerReceiver(receiver2, intentfilter);
	     ServiceUtil.invokeTimerService(mcontext);
	}
	
	/**
	 * Logs out in this order: clears the login flag, finishes the app's activities, drops the
	 * reload flag, tells Receiver to re-register with 0 and halt, drops the engine, then stops
	 * RegisterService and the timer. Called from the EXIT broadcast, which then finishes this
	 * activity.
	 */
	public void exitsystem() // 退出系统
	{
		MtsmApplication mApp = (MtsmApplication) getApplicationContext();
		mApp.setLogined(false);
		mApp.finishActivity();
		mSpUtil.setreloadapp(false);
		Receiver.reRegister(0);
		Receiver.halt();
		log.info("exitsystem====================================================>>>>>>>");
		Receiver.mObveliaEngine = null;
		this.stopService(new Intent(this, RegisterService.class));
		ServiceUtil.cancelTimerService(mcontext);
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Routes the title-bar buttons and the three settings rows; add asks for a group name through
	 * InputDialog and handles the answer in onActivityResult under ADD_GROUP.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			search(this);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.l1: {
			Intent intent = new Intent(mcontext, CorpInfoUI.class);
			startActivity(intent);
			break;
		}
		case R.id.l2: {
			Intent intent = new Intent(mcontext, SelfContactInfoUI2.class);
			startActivity(intent);
			break;
		}
		case R.id.add: {
			Intent intent = new Intent(mcontext, InputDialog.class);
			intent.putExtra("hint", "输入群名称");
			startActivityForResult(intent, ADD_GROUP);
			break;
		}
		case R.id.l3: {
			Intent intent = new Intent(mcontext, SubFunUI.class);
			startActivity(intent);
			break;
		}
		case R.id.set: {
			Intent sub=new Intent(this,SubAskUI.class);
			startActivity(sub);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Shared by every tab button: reads the index from the tag set in initView, selects it and
	 * scrolls the layout there. The add button is hidden on every tab change.
	 */
	private View.OnClickListener mImageViewsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			add.setVisibility(View.GONE);
			int pos = ((Integer) v.getTag()).intValue();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
		}
	};

	/**
	 * Swallows the menu key so no options menu opens; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	   
	/**
	 * Each teardown step has its own try block, so one that throws, e.g. unregistering a receiver
	 * that is not registered, does not skip the steps after it. Stopping NetCheck ends its polling
	 * thread.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("MainUI2 onDestroy");
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		 try {
	        unregisterReceiver(receiver2);
	      } catch (Exception e) {

	      }
		 try {
		        stopService(synchService);
		 } catch (Exception e) {

		 }
		 ServiceUtil.cancelTimerService(mcontext);
		if(netCheck!=null)
		{
			netCheck.stopRun();
		}
		super.onDestroy();
	}

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private final int ADD_GROUP = 101;
	private final int ADD_HUIYI = 102;
	private final int DELETE_GROUP = 103;
	private final int DELETE_HUIHUA = 104;

	// 删除会话，要用到
	private int del_ttype;
	private String del_tid;
	private long del_grpid;

	/**
	 * Message codes for the Handler; the worker threads send them and handleMessage switches on
	 * them.
	 */
	private final int NET_CONNECT = 202;
	private final int NET_DISCONNECT = 203;
	private final int SERVER_CONNECT = 205;
	private final int SERVER_DISCONNECT = 206;
	private final int LOAD_CONTACT_SUSS = 207;

	private final int SYNCH_DATA_DONE = 208;

	/**
	 * Letter index maps given to ContactAdapter; setPinyinIndex fills pinyinIndexMap and each
	 * LoadTxl swap clears both.
	 */
	private final Map pinyinIndexMap = new HashMap();
	private final Map pinyinPositionMap = new HashMap();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String input;
			Group1Dao dao;
			switch (requestCode) {
			case ADD_GROUP:
				input = data.getStringExtra("input");
				// Blank or whitespace-only names are ignored; otherwise the trimmed name is saved,
				// with the current time in milliseconds as the group id and its upper-cased pinyin
				// for sorting.
				if (input == null || "".equals(input.trim())) {
				} else {
					Group1 group = new Group1();
					group.setGroupid(System.currentTimeMillis());
					group.setName(input.trim());
					group.setPinyin(HanziToPinyin.getPinYin(input.trim()).toUpperCase());

					dao = new Group1Dao();
					dao.saveOrUpdate(group);
				}
				break;
			case ADD_HUIYI:
				input = data.getStringExtra("input");
				if (input == null || "".equals(input.trim())) {
				} else {
					String newMeetingName = input;
					ArrayList<CharSequence> mms = new ArrayList<CharSequence>();
					Intent meetingIntent = new Intent(mcontext, MeetingManageUI.class);
					// Starts meeting management with the typed name and an empty member list.
					meetingIntent.putCharSequenceArrayListExtra("datas", mms);
					meetingIntent.putExtra("meetingName", newMeetingName);
					startActivity(meetingIntent);
				}
				break;
			case DELETE_GROUP:
				Group1Dao groupDao = new Group1Dao();
				// Removes the group row and then its member rows, both keyed by del_grpid.
				groupDao.delGroup(del_grpid);
				GroupMemberDao groupMemberDao = new GroupMemberDao();
				groupMemberDao.delGroupMember(del_grpid);
				break;
			case DELETE_HUIHUA:
				// The title row is deleted and the list refreshed at once so the row disappears,
				// while the message rows are deleted off the UI thread by delMsgMx.
				MsgTitleDao mtdao = new MsgTitleDao();
				mtdao.delByTid(del_tid, del_ttype);
				huihuaListChange();

				new Thread(delMsgMx).start();
				break;
			}
		}

	}

	/**
	 * Finds the views, binds both lists to their adapters, wires the tab buttons to the scroll
	 * layout's screens and sets the initial button visibility; onStart then hides set again.
	 */
	private void initView() {

		TextView corpname = (TextView) findViewById(R.id.corpname);
		corpname.setText(mSpUtil.getCorpName());
		jilu = (TextView) findViewById(R.id.huixintong);
		huixintong = (TextView) findViewById(R.id.tongxin);
		shezhi = (TextView) findViewById(R.id.shezhi);

		top_unreadcount_ll = (LinearLayout) findViewById(R.id.top_unreadcount_ll);
		top_unreadcount_tv = (TextView) findViewById(R.id.top_unreadcount_tv);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

		// 会话内容
		lvHuihua = (ListView) findViewById(R.id.listView1);
		lvContact = (ExpandableListView) findViewById(R.id.hxt_listview);

		huihuaDatas = new ArrayList<HuiHua>();
		huihuaAdpter = new HuihuaAdapter(this,huihuaDatas);
		lvHuihua.setAdapter(huihuaAdpter);
		lvHuihua.setCacheColorHint(0);
		// Opens the screen that fits the tapped conversation's type, passing ttype and tid; for
		// some types it also marks the title read and rebuilds the list so the unread count drops
		// at once.
		lvHuihua.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				HuiHua hh = (HuiHua) lv.getItemAtPosition(position);
				switch (hh.getTtype()) {
				case 1: // 企业号码会话
				{
					Intent intent = new Intent(mcontext, P2PChatUI.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ttype", hh.getTtype());
					bundle.putString("tid", hh.getTid());
					intent.putExtras(bundle);
					mcontext.startActivity(intent);

					// Tells the receiver that a chat is open, so openChatUI is set and the title
					// marked read through the CHATUI_OPEN path.
					BroadcastManager.chatUIOpen(hh.getTtype(), hh.getTid());
					break;
				}
				case 2: // 外线号码会话
				{
					Intent intent = new Intent(mcontext, P2PChatUI.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ttype", hh.getTtype());
					bundle.putString("tid", hh.getTid());
					intent.putExtras(bundle);
					mcontext.startActivity(intent);

					BroadcastManager.chatUIOpen(hh.getTtype(), hh.getTid());
					break;
				}
				case 3: // 会议
				{
					ConfDao cdao = new ConfDao();
					// The tid of a meeting conversation is its numeric meeting id; if no
					// conference is stored for it, the tap does nothing.
					Conf conf = cdao.getByMid(Integer.parseInt(hh.getTid()));
					if (conf != null) {
						Intent intent = new Intent(mcontext, MeetingChatUI.class);
						Bundle bundle = new Bundle();
						bundle.putInt("ttype", hh.getTtype());
						bundle.putString("tid", hh.getTid());
						intent.putExtras(bundle);
						mcontext.startActivity(intent);

						BroadcastManager.chatMeetingUIOpen(hh.getTtype(), hh.getTid());
					}
					break;
				}
				case 4: // 广播
				{
					Intent intent = new Intent(mcontext,AutoCallActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mid", Integer.parseInt(hh.getTid()));
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
				
					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(4,hh.getTid());
					huihuaListChange();
					break;
				}
				case 6: // 语音留言
				{
					Intent intent = new Intent(mcontext, VoiceMailUI.class);
					startActivity(intent);

					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(6,"");
					huihuaListChange();
					break;
				}
				case 7: // OA任务
				{
					// The OA task screen sends no open broadcast here, so the open-chat tag is set
					// directly with ttype 7 and an empty tid.
					Intent web = new Intent(mcontext, OaTaskUI.class);
					startActivity(web);
					openChatUI = new OpenedChatTag();
					openChatUI.setTtype(7);
					openChatUI.setTid("");
					mApp.setOpenChat(openChatUI);

					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(7,"");
					huihuaListChange();
					break;
				}
				case 8: // 通讯录公告
				{
					// A directory notice carries the directory id in its tid; it is opened as a
					// web window for the current corp.
					ContactP cp = new ContactP();
					cp.setCorpid(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
					cp.setDirid(Integer.parseInt(hh.getTid()));
					Tools.openDirWebWindow(mcontext, cp);
					break;
				}
				case 9:   //  商户端订单推送
				{  
					// Order and new-customer rows are marked read by type alone and open a fixed
					// service page with the corp ID appended as the corpId query parameter; the
					// list is refreshed through the RELOAD_HUIHUA broadcast.
					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(9);
					StringBuffer url = new StringBuffer("http://www.service.example:10080/mtsservice/hotelAction!goMerchantOrderType.action");
					url.append("?corpId=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());

					Intent intent = new Intent(mcontext, WebViewUI.class);
					intent.putExtra("url", url.toString());
					intent.putExtra("title", "订单");
					intent.putExtra("showTitle", true);
					startActivity(intent);
					BroadcastManager.huihuaReload();
					break;
				}
				case 10:   //  商户端新用户
				{  
					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(10);
					StringBuffer url = new StringBuffer("http://service.example:10080/mtsservice/memberAction!loadMerchantMember.action");
					url.append("?corpId=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());

					Intent intent = new Intent(mcontext, WebViewUI.class);
					intent.putExtra("url", url.toString());
					intent.putExtra("title", "新客户");
					intent.putExtra("showTitle", true);
					startActivity(intent);
					BroadcastManager.huihuaReload();
					break;
				}
				default:
					break;
				}
			}
		});

		// Remembers which conversation was pressed in del_ttype and del_tid, then asks for
		// confirmation; the delete itself runs in onActivityResult under DELETE_HUIHUA.
		lvHuihua.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mcontext, DeleteDialog.class);
				ListView lv = (ListView) parent;
				HuiHua hh = (HuiHua) lv.getItemAtPosition(position);
				del_ttype = hh.getTtype();
				del_tid = hh.getTid();
				intent.putExtra("title", "删除会话");
				startActivityForResult(intent, DELETE_HUIHUA);
				// Returning true consumes the long-press, so the list does not also deliver its
				// normal click.
				return true;
			}
		});

		contactDatas = new ArrayList<ContactP>();
		// Created with the shared letter maps, so the maps LoadTxl clears are the ones this
		// adapter reads.
		contactAdpter = new ContactAdapter(this, null,Integer.parseInt(mSpUtil.getCorpId()), -1, 1,pinyinIndexMap, pinyinPositionMap);
		
		// 绑定Adapter
		ExAdapter adapter = new ExAdapter(this, groupData,childData);
		
		
		lvContact.setAdapter(adapter);
		lvContact.setGroupIndicator(null); // 去掉自带图标
		lvContact.setDivider(null);        // 去掉divider分割线
		// Type 1 rows open a stored group's members; type 204 rows open one of three directory
		// screens, chosen by the row's pid string.
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ListView lv = (ListView) parent;
				ContactP cp = (ContactP) lv.getItemAtPosition(position);
				//群组
				if (cp.getType() == 1) {
					Group1 group = new Group1Dao().getGroup(cp.getGrpid());
					if (group != null) {
						Intent intent = new Intent(mcontext,GroupMemberUI.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("group", group);
						intent.putExtras(bundle);
						mcontext.startActivity(intent);
					}
					// 通讯录点击事件
				} else if (cp.getType() == 204)  {
					if("corpContact".equals(cp.getPid())){
						Intent intent = new Intent(mcontext, CorpContactUI.class);
						intent.putExtra("corpId", contactCorpId);
						intent.putExtra("dirId", cp.getDirid());
						startActivity(intent);
					}else if("personalContact".equals(cp.getPid())){
						Intent intent = new Intent(mcontext, PersonalContactUI.class);
						startActivity(intent);
					}else if("groupContact".equals(cp.getPid())){
						Intent intent = new Intent(mcontext, GroupUI.class);
						intent.putExtra("corpId", contactCorpId);
						startActivity(intent);
					}
				}
			}
		});

		mScrollLayout = (MyScrollLayout2) findViewById(R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lllayout);
		// The tab count comes from the scroll layout's screens, so lllayout must have at least as
		// many children or getChildAt returns null here.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new LinearLayout[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setVisibility(View.VISIBLE);
			mImageViews[i].setOnClickListener(mImageViewsClick);
			mImageViews[i].setTag(Integer.valueOf(i));
		}
		// Tab 0 starts selected with its button disabled, matching the first screen the layout
		// shows.
		mCurSel = 0;
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		search.setVisibility(View.GONE);
		add = (ImageView) findViewById(R.id.add);
		add.setOnClickListener(this);
		add.setVisibility(View.GONE);
		set = (ImageView) findViewById(R.id.set);
		set.setOnClickListener(this);
		set.setVisibility(View.VISIBLE);// 漫游 VISIBLE
		
		liuyanlanjie = (ImageView) findViewById(R.id.liuyanlanjie);
		liuyanlanjie.setOnClickListener(this);
		liuyanlanjie.setVisibility(View.GONE);
		
		clazzTv = (TextView) findViewById(R.id.clazz);
		findViewById(R.id.l1).setOnClickListener(this);
		findViewById(R.id.l2).setOnClickListener(this);
		findViewById(R.id.l3).setOnClickListener(this);
	}

	/**
	 * Hides the set button each time the screen returns, undoing the VISIBLE set in initView.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		manyouSet();
	}
	@Override
	protected void onStart() {
		System.out.println("MainUI2 onstart");
		super.onStart();
		manyouSet();
		// The voice-mail blocking icon follows the application's flag each time the screen starts,
		// so a change made elsewhere shows on return.
		if (MtsmApplication.getInstance().isLiuyanlanjie()) // 留言栏戒
		{
			liuyanlanjie.setVisibility(View.VISIBLE);
		} else {
			liuyanlanjie.setVisibility(View.GONE);
		}
	}

	private void manyouSet() {
		// 不显示设置选项
		set.setVisibility(View.GONE);
	}

	/**
	 * Keys the index by the first pinyin character and maps it to the same character as a string;
	 * an empty pinyin makes charAt throw.
	 */
	private void setPinyinIndex(ContactP cp) {

		pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));

	}

	private SelectAddPopupWindow menuWindow2; // 弹出窗

	/**
	 * Shows the popup under the set button, shifted left so its right edge lines up 10 px past the
	 * button's right edge: a 300 px popup under a 60 px button gets an x offset of -250.
	 */
	private void uploadImage2(Activity context) {
		menuWindow2 = new SelectAddPopupWindow(this, itemsOnClick2);
		// 显示窗口
		View view = findViewById(R.id.set);
		int xoffInPixels = menuWindow2.getWidth() - view.getWidth() + 10;
		// 这里就是用来定位popuwindow的，不需要偏移的话，这些参数可以不设
		menuWindow2.showAsDropDown(view, -xoffInPixels, 0);
	
		
	}

	private void search(Activity context) {
		Intent search = new Intent(context, SearchContactUI.class);
		startActivity(search);
	}

	private View.OnClickListener itemsOnClick2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow2.dismiss();
		}
	};

	/**
	 * Runs on a worker thread at startup: records first-login state for the corp, downloads a face
	 * for each stored user id and a logo for each directory, then clears the image loader's cache
	 * so the new images are read. A null directory list skips the logos.
	 */
	Runnable firstLoginInit = new Runnable() {
		public void run() {
			mSpUtil.isFirstLogin(MtsmApplication.getSharePreferenceUtil().getCorpId());			
			ContactDao cdao = new ContactDao();
			List<String> users = cdao.listUserid();
			for(int i=0;i<users.size();i++){
				String userid=users.get(i);
				Tools.downloadFace(userid);
			}
			
			BookDirDao bdao = new BookDirDao();
			List<BookDir> dirs = bdao.listAllDir(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
			if(dirs!=null){
				for(int i=0;i<dirs.size();i++){
					BookDir bd=dirs.get(i);
					Tools.downloadDirLogo(String.valueOf(bd.getDirid()));
				}
			}
			Tools.imageLoader.clearCache();
		}
	};

	/**
	 * Does nothing for an index out of range or already selected, which lets the swipe callback
	 * and the tab click both call it without a double switch. Re-enables the old button, disables
	 * the new one and recolours the three tab labels; only tab 1 shows search and the call class
	 * label, e.g. moving from tab 0 to 1 turns both on.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;

		if (index == 0) {
			jilu.setTextColor(0XFF557081);
			huixintong.setTextColor(0XFF5C5C5C);
			shezhi.setTextColor(0XFF5C5C5C);
			search.setVisibility(View.GONE);
			clazzTv.setVisibility(View.GONE);

		} else if (index == 1) {
			jilu.setTextColor(0XFF5C5C5C);
			huixintong.setTextColor(0XFF557081);
			shezhi.setTextColor(0XFF5C5C5C);
			search.setVisibility(View.VISIBLE);
			clazzTv.setVisibility(View.VISIBLE);
		} else {
			jilu.setTextColor(0XFF5C5C5C);
			huixintong.setTextColor(0XFF5C5C5C);
			shezhi.setTextColor(0XFF557081);
			search.setVisibility(View.GONE);
			clazzTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the conversation rows from stored titles, newest first, resolves a display name per
	 * type, then refreshes the adapter and the total unread badge. Must run on the UI thread,
	 * since it touches the adapter and views directly.
	 */
	private void huihuaListChange() {
		System.out.println("+++++调用了"+huihuaDatas);
		MsgTitleDao mtdao = new MsgTitleDao();
		ContactDao cdao = new ContactDao();
		huihuaDatas.clear();
		
		// the titles that the message intake and the chats write (LiteOrm, 个人消息: ORDERTYPE "-1")
		List<MsgTitle> list = LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<MsgTitle>(MsgTitle.class)
				.where(" ORDERTYPE=? ", new Object[] { "-1" }).appendOrderDescBy("updatetime"));
		for (MsgTitle mt : list) {
			HuiHua hh = new HuiHua();
			hh.setTtype(mt.getTtype());
			hh.setTid(mt.getTid());
			switch (mt.getTtype()) {
			// Type 1 tids are numeric person ids looked up in the corp contacts; type 2 tids are
			// phone numbers shown as-is when the phone book has no name for them.
			case 1: {
				String name = cdao.getNameByPid(Integer.parseInt(mt.getTid()));
				hh.setName1(name);
				break;
			}
			case 2: {
				String name = PhoneContactsDao.getContactNameByPhoneNumber(
						mcontext, mt.getTid());
				if (name != null) {
					hh.setName1(name);
				} else {
					hh.setName1(mt.getTid());
				}
				break;
			}
			case 3: {
				ConfDao confDao = new ConfDao();
				Conf conf = confDao.getByMid(mt.getMid());
				if (conf != null) {
					hh.setName1(conf.getName());
					// A creator stored as the text "null" counts as missing and is not shown.
					if (conf.getCreateusername() != null
							&& !"null".equals(conf.getCreateusername())) {
						hh.setCreater(conf.getCreateusername());
					}
				}
				break;
			}
			case 4: {
				hh.setName1("广播");
				break;
			}
			case 5: {
				hh.setName1("短信");
				break;
			}
			case 6: {
				hh.setName1("语音留言");
				break;
			}
			case 7: {
				hh.setName1("OA任务");
				break;
			}
			case 8: {
				hh.setName1(mt.getInfo1());
				break;
			}
			case 9: {
				hh.setName1("订单状态");
				break;
			}
			case 10: {
				hh.setName1("新客户");
				break;
			}
			}
			hh.setLastTime(Tools.castShowTime(mt.getUpdatetime()));
			hh.setLastContent(mt.getRemark());
			// Counts above 9 are shown blank instead of as a number: 3 shows "3", 12 shows
			// nothing.
			hh.setMsgNum(mt.getNewcount()>9?"":""+mt.getNewcount());
			hh.setMid(mt.getMid());
			huihuaDatas.add(hh);
		}
		// 数据源已更新，通知adapter刷新列表
		huihuaAdpter.notifyDataSetChanged();

		MsgTitleDao mtDao = new MsgTitleDao();
		// The badge shows the total unread count for 1 to 9, stays visible but empty from 10 up,
		// and is hidden at 0.
		int count = mtDao.allCount();
		if (count == 0) {
			top_unreadcount_ll.setVisibility(View.GONE);
		} else if (count >= 1 && count <= 9) {
			top_unreadcount_ll.setVisibility(View.VISIBLE);
			top_unreadcount_tv.setText("" + count);
		} else {
			top_unreadcount_ll.setVisibility(View.VISIBLE);
			top_unreadcount_tv.setText("");
		}
	}

	/**
	 * In-app broadcast hub: tracks which chat and meeting screens are open, marks titles read and
	 * refreshes the list, routes incoming calls and meetings, reloads the directory, exits, and
	 * forwards the call class to the Handler.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CALL_STOP")) {
				log.info("-------MainUI2 receive CALL_STOP---------");
				// 通话对象与当前打开的聊天窗口一致时才停止通话
				Calling calling = mApp.getCalling();
				OpenedChatTag openChat = mApp.getOpenChat();
				if (openChat != null && calling != null) {
					if (openChatUI != null
							&& openChatUI.getTtype() == calling.getCalling_ttype()
							&& openChatUI.getTid().equals(calling.getCalling_tid())) {
						mApp.setCalling(null);
						BroadcastManager.stopChatUICalling();
					}
				}
				OpenedChatTag openMeeting = mApp.getOpenMeetingChat();
				if (openMeeting != null && calling != null) {
					if (openMeetingUI != null
							&& openMeetingUI.getTtype() == calling.getCalling_ttype()
							&& openMeetingUI.getTid().equals(calling.getCalling_tid())) {
						mApp.setCalling(null);
						BroadcastManager.stopMeetingUICalling();
					}
				}
			} else if (action.equals("CHATUI_CLOSE")) {
				log.info("-------MainUI2 receive CHATUI_CLOSE---------");
				openChatUI = null;
				mApp.setOpenChat(null);
			} else if (action.equals("CHATUI_OPEN")) {
				log.info("-------MainUI2 receive CHATUI_OPEN---------");
				openChatUI = new OpenedChatTag();
				openChatUI.setTtype(intent.getIntExtra("ttype", 0));
				openChatUI.setTid(intent.getStringExtra("tid"));
				mApp.setOpenChat(openChatUI);

				MsgTitleDao mtdao = new MsgTitleDao();
				// Opening a chat marks its title read and rebuilds the list, so its unread count
				// clears while it is shown.
				mtdao.updReaded(openChatUI.getTtype(), openChatUI.getTid());
				huihuaListChange();
			} else if (action.equals("CHATMEETINGUI_CLOSE")) {
				log.info("-------MainUI2 receive CHATMEETINGUI_CLOSE---------");
				openMeetingUI = null;
				mApp.setOpenMeetingChat(null);
			} else if (action.equals("CHATMEETINGUI_OPEN")) {
				log.info("-------MainUI2 receive CHATMEETINGUI_OPEN---------");
				openMeetingUI = new OpenedChatTag();
				openMeetingUI.setTtype(intent.getIntExtra("ttype", 0));
				openMeetingUI.setTid(intent.getStringExtra("tid"));
				mApp.setOpenMeetingChat(openMeetingUI);

				MsgTitleDao mtdao = new MsgTitleDao();
				mtdao.updReaded(openMeetingUI.getTtype(), openMeetingUI.getTid());
				huihuaListChange();
			} else if (action.equals("RELOAD_HUIHUA")) {
				log.info("-------MainUI2 receive RELOAD_HUIHUA---------");
				huihuaListChange();
			} else if (action.equals("OPEN_CALL_WINDOWS")) {
				log.info("-------MainUI2 receive OPEN_CALL_WINDOWS---------");
				String tel = intent.getStringExtra("tel");
				callIn(tel, intent.getIntExtra("cstatus", 0));
			} else if (action.equals("OPEN_MEETING_WINDOWS")) {
				log.info("-------MainUI2 receive OPEN_MEETING_WINDOWS---------");
				int confid = intent.getIntExtra("confid", 0);
				meetingIn(confid, intent.getIntExtra("cstatus", 0));
			} else if (action.equals("INIT_MAIN_DATA")) {
				log.info("-------MainUI2 receive INIT_MAIN_DATA---------");
				// 把初始化放到子线程，避免阻塞
				new Thread(new LoadTxl()).start();
			} else if (action.equals("EXIT")) {
				log.info("-------MainUI2 receive EXIT---------");
				// A failure while logging out is swallowed so finish still runs.
				try {
					exitsystem();
				} catch (Exception e) {
				}
				finish();
			} else if (action.equals("OPEN_P2P_THEN_CALL")) {
				String tel = intent.getStringExtra("tel");
				openP2PThenCall(tel);
			} else if (action.equals("USER_INFO_LOADED")) {
				int clazz = intent.getIntExtra("clazz", 0);
				Bundle bundle = new Bundle();
				bundle.putInt("clazz", clazz);
				// Passed through the Handler because SYNCH_DATA_DONE sets the corp name and call
				// class label in one place.
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = SYNCH_DATA_DONE;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Deletes the stored messages of the conversation named by del_ttype and del_tid: types 1 and
	 * 2 from the person-to-person store, type 3 from the meeting store; other types have no
	 * message rows to delete here.
	 */
	Runnable delMsgMx = new Runnable() {
		
		@Override
		public void run() {
			switch (del_ttype) {
			case 1: // 企业号码会话
			{
				MsgP2PDao mpdao = new MsgP2PDao();
				mpdao.deleteP2P(del_ttype, del_tid);
				break;
			}
			case 2: // 外线号码会话
			{
				MsgP2PDao mpdao = new MsgP2PDao();
				mpdao.deleteP2P(del_ttype, del_tid);
				break;
			}
			case 3: // 会议
			{
				MsgP2MDao mpdao = new MsgP2MDao();
				mpdao.deleteP2M(del_ttype, del_tid);
				break;
			}
			}
		}
	};

	/**
	 * Broadcast 注册
	 * 
	 */
	private void registerReceiver() {
		// Every action this screen reacts to must be added here or onReceive never sees it;
		// unregistered in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("CHATUI_OPEN");
		myIntentFilter.addAction("CHATUI_CLOSE");
		myIntentFilter.addAction("CHATMEETINGUI_CLOSE");
		myIntentFilter.addAction("CHATMEETINGUI_OPEN");
		myIntentFilter.addAction("RELOAD_HUIHUA");
		myIntentFilter.addAction("OPEN_CALL_WINDOWS");
		myIntentFilter.addAction("OPEN_MEETING_WINDOWS");
		myIntentFilter.addAction("CALL_STOP");
		myIntentFilter.addAction("INIT_MAIN_DATA");
		myIntentFilter.addAction("EXIT");
		myIntentFilter.addAction("OPEN_P2P_THEN_CALL");
		myIntentFilter.addAction("USER_INFO_LOADED");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter);
		}
	}

	/**
	 * Routes an incoming meeting call: with no stored conference for confid it falls back to a
	 * plain incoming call on Receiver.lastcnumber. Otherwise the call is recorded in mApp and
	 * either announced to the meeting screen already showing it, or that screen is closed and one
	 * for this meeting opened with the call flag.
	 */
	private void meetingIn(int confid, int cstatus) {
		log.info(" meetingIn ----confid is " + confid);
		ConfDao confDao = new ConfDao();
		Conf conf = confDao.getByConfid(confid);
		if (conf == null) {
			log.info(" meeting is null");
			callIn(Receiver.lastcnumber, cstatus);
		} else {
			Calling calling = new Calling(cstatus);
			calling.setCalling_ttype(3);
			calling.setCalling_tid(conf.getMid() + "");
			mApp.setCalling(calling);
			if (openMeetingUI != null) {
				// 一样，有了当前聊天UI就处理来电
				if (calling.getCalling_ttype() == openMeetingUI.getTtype()
						&& calling.getCalling_tid().equals(openMeetingUI.getTid())) {
					BroadcastManager.notifyP2MChatCallIn(confid);
				} else {
					MeetingChatUI.instance.finish();
					Intent intent = new Intent(mcontext, MeetingChatUI.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ttype", calling.getCalling_ttype());
					bundle.putString("tid", calling.getCalling_tid());
					bundle.putBoolean("call", true);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);

					BroadcastManager.chatMeetingUIOpen(calling.getCalling_ttype(), calling.getCalling_tid());
				}
			} else {
				Intent intent = new Intent(mcontext, MeetingChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ttype", calling.getCalling_ttype());
				bundle.putString("tid", calling.getCalling_tid());
				bundle.putBoolean("call", true);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);

				BroadcastManager.chatMeetingUIOpen(calling.getCalling_ttype(),
						calling.getCalling_tid());
			}
		}
	}

	/**
	 * Resolves the caller to a conversation: a corp contact with that number gives ttype 1 and its
	 * pid; else a subnumber whose long form matches is mapped to its short number and looked up
	 * again; anything left over is ttype 2 with the raw number as tid. The call is then stored in
	 * mApp before any screen is opened.
	 */
	private void callIn(String tel, int cstatus) {
		log.info("callIn  tel is " + tel);
		int _ttype;
		String _tid;
		ContactDao cdao = new ContactDao();
		Contact c = cdao.getContactByTel(tel);
		if (c != null) {
			_ttype = 1;
			_tid = c.getPid() + "";
		} else {
			SubnumberDao subnumberDao = new SubnumberDao();
			Subnumber subnumber = subnumberDao.getSubBySubL(tel);
			if (subnumber != null) {
				String sub = subnumber.getSubnub();
				Contact subContact = cdao.getContactByTel(sub);
				if (subContact != null) {
					_ttype = 1;
					_tid = subContact.getPid() + "";
				} else {
					_ttype = 2;
					_tid = tel;
				}
			} else {
				_ttype = 2;
				_tid = tel;
			}
		}
		Calling calling = new Calling(cstatus);
		calling.setCalling_ttype(_ttype);
		calling.setCalling_tid(_tid);
		calling.setCalling_telin(tel);
		mApp.setCalling(calling);
		if (openChatUI != null) {// 有了当前聊天 UI 就处理来电：正在和这个人聊天，直接在本窗口显示来电
			// 不一样，有了当前聊天UI但是是别人的，则重新打开当前用户聊天窗口，并且显示来电情况

			if (_ttype == openChatUI.getTtype() && _tid.equals(openChatUI.getTid())) {
				BroadcastManager.notifyP2PChatCallIn(tel);
			} else {
				P2PChatUI.instance.finish();

				Intent intent = new Intent(mcontext, P2PChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ttype", _ttype);
				bundle.putString("tid", _tid);
				bundle.putBoolean("call", true);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);

				BroadcastManager.chatUIOpen(_ttype, _tid);
			}
		} else {
			Intent intent = new Intent(mcontext, P2PChatUI.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ttype", _ttype);
			bundle.putString("tid", _tid);
			bundle.putBoolean("call", true);
			// Only a freshly opened chat receives the incoming number as an extra; the notify path
			// passes it through the broadcast.
			bundle.putString("callInNumber", tel);
			intent.putExtras(bundle);
			mcontext.startActivity(intent);

			BroadcastManager.chatUIOpen(_ttype, _tid);
		}
	}

	/**
	 * Resolves the number to a conversation by the same three steps as callIn, then opens that
	 * chat with the number to dial. No Calling is stored in mApp, since the call starts from the
	 * chat screen.
	 */
	private void openP2PThenCall(String tel) {
		int _ttype;
		String _tid;
		ContactDao cdao = new ContactDao();
		Contact c = cdao.getContactByTel(tel);
		if (c != null) {
			_ttype = 1;
			_tid = c.getPid() + "";
		} else {
			SubnumberDao subnumberDao = new SubnumberDao();
			Subnumber subnumber = subnumberDao.getSubBySubL(tel);
			if (subnumber != null) {
				String sub = subnumber.getSubnub();
				Contact subContact = cdao.getContactByTel(sub);
				if (subContact != null) {
					_ttype = 1;
					_tid = subContact.getPid() + "";
				} else {
					_ttype = 2;
					_tid = tel;
				}
			} else {
				_ttype = 2;
				_tid = tel;
			}
		}
		// 打开P2P聊天窗口，并传入要呼叫的号码
		Intent intent = new Intent(mcontext, P2PChatUI.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ttype", _ttype);
		bundle.putString("tid", _tid);
		bundle.putString("orderToCallTel", tel);
		intent.putExtras(bundle);
		mcontext.startActivity(intent);

		BroadcastManager.chatUIOpen(_ttype, _tid);
	}

	/**
	 * Loads the directory groups on a worker thread, builds their rows and swaps them into the
	 * shared lists on the UI thread, then reports the user's call class if a subnumber is found.
	 */
	private class LoadTxl implements Runnable {
		LoadTxl() {
		}

		public void run() {
			System.out.println("LoadTxl start");
			// Each load builds its own lists on this worker thread. The shared lists and maps
			// bound to the adapters are replaced on the UI thread before LOAD_CONTACT_SUSS arrives.
			final List<Map<String, String>> newGroupData = new ArrayList<Map<String, String>>();
			final List<List<Map<String, String>>> newChildData = new ArrayList<List<Map<String, String>>>();
			int corpId = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
										
			// 特殊部门加载
			BookDirDao bDao = new BookDirDao();
			// Top-level directories are walked in reverse, so groups appear in the opposite order
			// to listSubDir's result.
			List<BookDir> dirs = bDao.listSubDir(corpId, -1, 1);
			for(int i=dirs.size()-1;i>=0;i--){
				BookDir dir = dirs.get(i);
				Map<String, String> curGroupMap = new HashMap<String, String>(); 
				newGroupData.add(curGroupMap);
				String groupName = dir.getName();
				curGroupMap.put(GROUP_TEXT, groupName);
				// Rows for a group matching the first name test come from that directory's people,
				// with GROUP_TYPE "0"; a person with more than one info entry gets AD_TYPE "3" and
				// no second line, else AD_TYPE "2" and the info text.
				if(groupName.contains("客房"))
				{
					nkfDidrID = dir.getDirid();
					List<Map<String, String>> childrenkf = new ArrayList<Map<String, String>>();
					PersonDao pdao = new PersonDao();
					List<PersonInfo> personInfos = pdao.listPersonInfo(corpId, -1, nkfDidrID, 1);
					
					for(PersonInfo pi:personInfos)
					{
						Map<String, String> curChildMap = new HashMap<String, String>();
						childrenkf.add(curChildMap);
						curChildMap.put(GROUP_TYPE,"0");
						curChildMap.put(CHILD_TEXT1, pi.getName());
						curChildMap.put(AD_PID, "" + pi.getPid());
						if (pi.getInfocnt() > 1) {
							curChildMap.put(AD_TYPE, "3");
							curChildMap.put(CHILD_TEXT2, "");
						} else {
							curChildMap.put(AD_TYPE, "2");
							curChildMap.put(CHILD_TEXT2, pi.getInfo());
						}
					}
					newChildData.add(childrenkf);
				}
				else if(groupName.contains("服务"))
				{
					nFwDidrID = dir.getDirid();
					List<Map<String, String>> childrenfw = new ArrayList<Map<String, String>>();
					PersonDao pdao = new PersonDao();
					List<PersonInfo> personInfos = pdao.listPersonInfo(corpId, -1, nFwDidrID, 1);
					for(PersonInfo pi:personInfos)
					{
						Map<String, String> curChildMap = new HashMap<String, String>();
						childrenfw.add(curChildMap);
						curChildMap.put(GROUP_TYPE,"0");
						curChildMap.put(CHILD_TEXT1, pi.getName());
						curChildMap.put(AD_PID, "" + pi.getPid());
						if (pi.getInfocnt() > 1) {
							curChildMap.put(CHILD_TEXT2, "");
							curChildMap.put(AD_TYPE, "3");
						} else {
							curChildMap.put(AD_TYPE, "2");
							curChildMap.put(CHILD_TEXT2, pi.getInfo());
						}
					}
					newChildData.add(childrenfw);
				}
				else if(groupName.contains("客户"))
				{
					List<Map<String, String>> childrenkh = new ArrayList<Map<String, String>>();
					PersonDao pdao = new PersonDao();
					// Customer rows are read from a fixed directory with different flags instead
					// of the matched dir id, and carry GROUP_TYPE "1" plus the VIP keys filled
					// from pid and userid.
					List<PersonInfo> personInfos = pdao.listPersonInfo(corpId, -1, 5, 0);
										for(PersonInfo pi:personInfos)
					{
						Map<String, String> curChildMap = new HashMap<String, String>();
						childrenkh.add(curChildMap);
						curChildMap.put(GROUP_TYPE,"1");
						curChildMap.put(CHILD_TEXT1, pi.getName());
						curChildMap.put(AD_PID, "" + pi.getPid());
						curChildMap.put(VIP_BLAN, "" + pi.getPid());
						curChildMap.put(VIP_GRADE, "" + pi.getUserid());
						if (pi.getInfocnt() > 1) {
							curChildMap.put(AD_TYPE, "3");
							curChildMap.put(CHILD_TEXT2, "");
						} else {
							curChildMap.put(AD_TYPE, "2");
							// An info value equal to the text "null" is shown as an empty second
							// line.
							if(pi.getInfo().compareTo("null")==0)
							{
								curChildMap.put(CHILD_TEXT2, "");
							}
							else
							{
								curChildMap.put(CHILD_TEXT2, pi.getInfo());
							}
						}
					}					
					newChildData.add(childrenkh);
				}
				else
				{
					// Groups that match none of the names still get an empty child list, keeping
					// newChildData aligned with newGroupData.
					newChildData.add(new ArrayList<Map<String, String>>());
				}
			}
			handler.post(new Runnable() {
				public void run() {
					groupData.clear();
					groupData.addAll(newGroupData);
					childData.clear();
					childData.addAll(newChildData);
					contactDatas.clear();
					pinyinIndexMap.clear();
					pinyinPositionMap.clear();
					// Only BaseExpandableListAdapter has notifyDataSetChanged, so the refresh is
					// skipped for any other adapter type.
					ExpandableListAdapter exAdapter = lvContact.getExpandableListAdapter();
					if (exAdapter instanceof BaseExpandableListAdapter) {
						((BaseExpandableListAdapter) exAdapter).notifyDataSetChanged();
					}
				}
			});
			// Both the posted swap and this message go to the same main-thread queue in order, so
			// handleMessage expands groups using the new groupData size.
			handler.sendEmptyMessage(LOAD_CONTACT_SUSS);	
			
			System.out.println("LoadTxl end");
			SubnumberDao sdao = new SubnumberDao();
			// Looks up the user's own extension; with no match no SYNCH_DATA_DONE is sent and the
			// call class label stays as it was.
			Subnumber sub = sdao.getSubBySubS(mSpUtil.getUserFjh());
			if (sub != null) {
				Bundle bundle = new Bundle();
				System.out.println(mSpUtil.getUserFjh());
				System.out.println(sub.getClazz());
				bundle.putInt("clazz", sub.getClazz());
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = SYNCH_DATA_DONE;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Polls every 10 seconds until stopRun: network down sends NET_DISCONNECT; network up sends
	 * NET_CONNECT followed by SERVER_CONNECT or SERVER_DISCONNECT from the login state, and an
	 * exception from that check skips the server message for that round.
	 */
	private class NetCheck implements Runnable {

		boolean net_connect;
		boolean server_connect;
		/**
		 * Volatile because stopRun writes it from the UI thread while the polling thread reads it.
		 */
		private volatile boolean stopRequested;
		private Thread runThread;

		@Override
		public void run() {
			runThread = Thread.currentThread();
			stopRequested = false;
			while (!stopRequested) {
				net_connect = NetUtil.isNetConnected(mcontext);
				if (runThread == null) {
					log.info("runThread is null ?" + (runThread == null));
				}
				if (net_connect) {
					handler.sendEmptyMessage(NET_CONNECT);
					try {
						server_connect = Receiver.isLogin();
						if (!server_connect) {
							log.info("server connnect state is "
									+ server_connect);
						}
						if (server_connect) {
							handler.sendEmptyMessage(SERVER_CONNECT);
						} else {
							handler.sendEmptyMessage(SERVER_DISCONNECT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(NET_DISCONNECT);
				}

				try {
					// An interrupt from stopRun ends the sleep early; the loop then sees
					// stopRequested and exits without a further check.
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sets the flag and interrupts the polling thread so it stops within one pass instead of
		 * after a full 10-second sleep.
		 */
		public void stopRun() {
			stopRequested = true;
			if (runThread != null) {
				runThread.interrupt();
			}
		}
	}

	/**
	 * Implements the side-bar letter callback with an empty body, so touching a letter does
	 * nothing.
	 */
	private class OnTouchingLetterChangeListener implements
			SideBar.OnTouchingLetterChangedListener {

		public void onTouchingLetterChanged(String s) {
		}
	}
}
