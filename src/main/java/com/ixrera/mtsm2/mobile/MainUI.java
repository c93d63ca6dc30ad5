/*
 * Runs the app's main screen: three swipeable pages for the conversation list, the contact book
 * and the tools/settings entries, with a bottom tab strip kept in step with the swipes. onCreate
 * builds the views, registers a broadcast receiver and starts two background jobs: a
 * network/server poller and a contact loader. Both post results back through the UI-thread
 * Handler. The conversation list is rebuilt from the message-title table whenever chats open,
 * close, get deleted or a reload broadcast arrives. Incoming calls and meetings arrive as
 * broadcasts, are resolved to a chat target, stored in the application object as the current
 * Calling, and routed into the matching chat screen.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.app.AutoCallActivity;
import com.ixrera.mts.mobile.app.AutoCallAddActivity;
import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.Group1Dao;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.Group1;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.ixrera.mtsm2.mobile.contact.ContactComparator;
import com.ixrera.mtsm2.mobile.contact.HanziToPinyin;
import com.ixrera.mtsm2.mobile.contact.SearchContactUI;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI;
import com.ixrera.mtsm2.mobile.meeting.MeetingManageUI;
import com.ixrera.mtsm2.mobile.oa.OaTaskUI;
import com.ixrera.mtsm2.mobile.setting.CorpInfoUI;
import com.ixrera.mtsm2.mobile.setting.ManyouUI;
import com.ixrera.mtsm2.mobile.setting.SelfContactInfoUI2;
import com.ixrera.mtsm2.mobile.setting.SubFunUI;
import com.ixrera.mtsm2.mobile.setting.VoiceMailBoxUI;
import com.ixrera.mtsm2.mobile.ui.DeleteDialog;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.mtsm2.mobile.ui.MyScrollLayout2;
import com.ixrera.mtsm2.mobile.ui.OnViewChangeListener;
import com.ixrera.mtsm2.mobile.ui.SelectAddPopupWindow;
import com.ixrera.mtsm2.mobile.ui.SideBar;
import com.ixrera.mtsm2.mobile.version.VersionUtil;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.ui.DialPanelActivity;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.RegisterService;
import org.obvelia.net.NetUtil;

/**
 * Registered as the scroll layout's OnViewChangeListener so swipes move the tab highlight, and as
 * the click listener for the header icons and tool entries.
 */
public class MainUI extends MyActivity implements OnViewChangeListener, View.OnClickListener{
	private Context mcontext;
	private SharePreferenceUtil mSpUtil;
	private MtsmApplication mApp;
	private MyScrollLayout2 mScrollLayout;
	/**
	 * One tab view per scroll-layout page, at the same index; each tab's tag holds that index so
	 * one click listener can serve all of them.
	 */
	private LinearLayout[] mImageViews;
	private int mViewCount;
	private int mCurSel;
	private TextView huixintong,tongxin,shezhi;
	private LinearLayout top_unreadcount_ll;
	private TextView top_unreadcount_tv;
	private ListView lvHuihua,lvContact,lvGroup;
	private RelativeLayout txll1;
	private LinearLayout txll2;
	private RelativeLayout progressLayout;
	private SelectAddPopupWindow menuWindow2;
	private Logger log = Logger.getLogger(this.getClass().getName());
	private ImageView search,add;
	private ArrayList<ContactP> contactDatas;
	private ContactAdapter contactAdpter;
	private ArrayList<Group1> groupDatas;
	private GroupAdapter groupAdpter;
	/**
	 * del_ttype/del_tid and del_grpid hold the row picked by a long press until the delete dialog
	 * returns to onActivityResult; delMsgMx also reads the first two on its background thread.
	 */
	private int del_ttype;
	private String del_tid;
	private long del_grpid;
	private ArrayList<HuiHua> huihuaDatas;
	private HuihuaAdapter huihuaAdpter;
	private LinearLayout txlMenuLayout;
	private LinearLayout[] txlMenus;
	private int txlMenuCount;
	private int curTxl;
	private ImageView set,liuyanlanjie;
	private TextView quanbu,waixian,neixian,qunzu;
	private LinearLayout huiyi, bohaopan,houyisheng;
	/**
	 * Local copies of the chat and meeting screen currently open, kept in step with the
	 * application object by the CHATUI_/CHATMEETINGUI_ OPEN and CLOSE broadcasts; callIn and
	 * meetingIn compare them with the incoming target.
	 */
	private OpenedChatTag openChatUI, openMeetingUI;
	private Handler handler;
	private NetCheck netCheck;
	private LinearLayout net_state,server_state;
	private Intent msgService;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; onClick passes
	 * the literal 101, which equals ADD_GROUP.
	 */
	private final int ADD_GROUP = 101; 
	private final int ADD_HUIYI = 102;
	private final int DELETE_GROUP = 103;
	private final int DELETE_HUIHUA = 104;
	/**
	 * Message codes for the Handler: the 20x values come from NetCheck and LoadTxl worker threads.
	 */
	private final int NET_CONNECT = 202;
	private final int NET_DISCONNECT = 203;
	private final int SERVER_CONNECT = 205;
	private final int SERVER_DISCONNECT = 206;
	private final int LOAD_CONTACT_SUSS = 207;
	/**
	 * Keys are first letters of pinyin as Character and values the same letter as a String, so
	 * each letter appears once however many contacts share it; filled from each accepted load.
	 */
	private final Map pinyinIndexMap = new HashMap();//存拼音索引的一个集合
	/**
	 * Keys are letter strings (the names of type-100 header rows) and values their row index after
	 * sorting; read by the side bar to jump the contact list.
	 */
	private final Map pinyinPositionMap = new HashMap();//存索引在ListView里的位置
	/**
	 * False while a contact-tab load is in flight; selTxl ignores taps until the Handler or the
	 * group branch of loadTxl sets it back to true.
	 */
	private boolean txlLoadOk = true;
	/**
	 * Incremented by every loadTxl call; a LoadTxl result is accepted only if it carries the
	 * current value, so a slower older load cannot overwrite a newer one.
	 */
	private int txlLoadSeq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("MainUI onCreate");
		long time1 = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		mcontext = this;
		mApp = (MtsmApplication)getApplicationContext();
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		
		setContentView(R.layout.sl_activity_main);
		// Views and adapters must exist before registerReceiver and huihuaListChange, since
		// broadcasts and the list rebuild write into them.
		initView();		
		
		registerReceiver();		
		huihuaListChange();
		TextView tongxin=(TextView) findViewById(R.id.tongxin);
		// The contacts tab title depends on whether the first four characters of the stored corp
		// id equal a fixed prefix.
		if("9916".equals(MtsmApplication.getSharePreferenceUtil().getCorpId().substring(0, 4))){
			tongxin.setText("全信通");
		}else{
			tongxin.setText("汇信通");
		}
		ConnectivityManager connManager = (ConnectivityManager)mcontext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null){
		    System.out.println("当前网络类型:" + info.getSubtype() + "&" +info.getSubtypeName());
		}
		
		// Avatar download runs off the UI thread; it only reads preferences and the contact table,
		// so it does not wait for the rest of onCreate.
		new Thread(firstLoginInit).start();
		
		// Created on the UI thread, so its messages run there; it must be assigned before NetCheck
		// and LoadTxl start, since both post to it.
		handler =  new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_CONNECT:
					net_state.setVisibility(View.GONE);
					BroadcastManager.netConnect();
					break;
				case NET_DISCONNECT:
					net_state.setVisibility(View.VISIBLE);
					BroadcastManager.netDisconnect();
					break;
				case SERVER_CONNECT:
					server_state.setVisibility(View.GONE);
					BroadcastManager.serverConnect();
					break;
				case SERVER_DISCONNECT:
					server_state.setVisibility(View.VISIBLE);
					BroadcastManager.serverDisconnect();
					break; 
				case LOAD_CONTACT_SUSS:
					// Drops results of a superseded load. Example: loadTxl(0) makes seq 1, then
					// the group tab calls loadTxl(3) making seq 2; when load 1 finishes its arg1
					// of 1 no longer matches and the list stays as the group tab left it.
					if(msg.arg1 != txlLoadSeq){
						break;
					}
					Object[] loaded = (Object[])msg.obj;
					contactDatas.clear();
					contactDatas.addAll((ArrayList<ContactP>)loaded[0]);
					pinyinIndexMap.clear();
					pinyinIndexMap.putAll((Map)loaded[1]);
					// Header rows are added and the merged list sorted only after the fresh
					// contacts and index map are copied in, because the header set comes from that
					// map.
					contactAdpterDataSetChanged();
					contactAdpter.notifyDataSetChanged();
					txlLoadOk = true;
					progressLayout.setVisibility(View.GONE);
					txll1.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				
			}
			
		};
		net_state = (LinearLayout)findViewById(R.id.net_state);
		net_state.setVisibility(View.GONE);
		server_state = (LinearLayout)findViewById(R.id.server_state);
		server_state.setVisibility(View.GONE);
		
		// Started after the Handler exists; onDestroy stops it through stopRun.
		netCheck = new NetCheck();
		new Thread(netCheck).start();
		
		long time2 = System.currentTimeMillis();
		
		// Marks the first load as in flight so contact sub-tab taps are ignored until it finishes.
		txlLoadOk = false;
		loadTxl(0);
		System.out.println("MainUI create OK "+(time2-time1)+"ms");
		
	}

	/**
	 * Logs out in this order: flags the application and preferences, makes the Receiver calls,
	 * clears its engine, then stops RegisterService; called by the EXIT broadcast before finish().
	 */
	public void exitsystem() {
		MtsmApplication mApp = (MtsmApplication)getApplicationContext();
		mApp.setLogined(false);
		mSpUtil.setreloadapp(false);
		Receiver.reRegister(0);
		Receiver.halt();
		log.info("exitsystem====================================================>>>>>>>");
		Receiver.mObveliaEngine=null;
		stopService(new Intent(this, RegisterService.class));
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {  
        // Back press on key down launches the home screen, putting the app in the background
        // instead of leaving the main screen; the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
            if (event.getAction() == KeyEvent.ACTION_DOWN) {  
                Intent intent = new Intent(Intent.ACTION_MAIN);  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                intent.addCategory(Intent.CATEGORY_HOME);  
                startActivity(intent);  
            }  
        }  
        return super.dispatchKeyEvent(event);  
    }  
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.search:
			search(this);
			break;
		case R.id.l1://企业信息
			intent = new Intent(mcontext,CorpInfoUI.class);
			startActivity(intent);
			break;
		case R.id.l2://个人信息
			intent = new Intent(mcontext,SelfContactInfoUI2.class);
			startActivity(intent);
			break;
		// Result comes back to onActivityResult under ADD_GROUP (101) with the typed name in the
		// "input" extra.
		case R.id.add:
			intent = new Intent(mcontext, InputDialog.class);
			intent.putExtra("hint", "输入群名称");
			startActivityForResult(intent, 101);
			break;
		case R.id.huiyi:
			ArrayList<CharSequence> mms = new ArrayList<CharSequence>();
			Intent meetingIntent = new Intent(mcontext, MeetingManageUI.class);
			meetingIntent.putCharSequenceArrayListExtra("datas", mms);
			// A new meeting is named after the current time in "yyyy/MM/dd HH:mm" form and starts
			// with an empty member list.
			meetingIntent.putExtra("meetingName", DateUtil.convertDateToString("yyyy/MM/dd HH:mm", new Date(System.currentTimeMillis())));
			startActivity(meetingIntent);
			break;
		case R.id.houyisheng:
			intent = new Intent(this, AutoCallAddActivity.class);
			startActivity(intent);
			break;
		case R.id.liuyanlanjie:
			intent = new Intent(this, VoiceMailBoxUI.class);
			startActivity(intent);
			break;
		case R.id.l3:
			intent = new Intent(mcontext, SubFunUI.class);
			startActivity(intent);
			break;
		case R.id.set:
			intent = new Intent(this, ManyouUI.class);
			startActivity(intent);
			break;
		case R.id.bohaopan:
			intent = new Intent(mcontext, DialPanelActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back return true without calling the base onKeyDown, so the activity handles
		// those keys itself; back is handled in dispatchKeyEvent.
		boolean ok = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			
			break;
		default:
			ok = super.onKeyDown(keyCode, event);
			break;
		}
		return ok;
	}
	@Override
	protected void onDestroy() {
		System.out.println("MainUI onDestroy");
		// unregisterReceiver throws if the receiver is not registered; the failure is ignored so
		// the poller is still stopped below.
		try{
			unregisterReceiver(receiver);
		}catch(Exception e){
			
		}
		netCheck.stopRun();
		super.onDestroy();
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled dialog changes nothing.
		if(resultCode != -1){
			return;
		}
		switch (requestCode) {
		case ADD_GROUP:
			String input = data.getStringExtra("input");
			if(input != null && !"".equals(input.trim())){
				//非空才添加
				Group1 group = new Group1();
				// The current time in milliseconds becomes the new group's id.
				group.setGroupid(System.currentTimeMillis());
				group.setName(input.trim());
				// Upper-case pinyin of the trimmed name gives the group its sort key and index
				// letter in the all-contacts list.
				group.setPinyin(HanziToPinyin.getPinYin(input.trim()).toUpperCase());
				Group1Dao dao = new Group1Dao();
				dao.saveOrUpdate(group);
				// Switches straight to the group sub-tab and repaints the labels so the new group
				// is shown; loadTxl(3) fills the group list synchronously.
				loadTxl(3);
				curTxl = 3;
				quanbu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
				waixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
				neixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
				qunzu.setTextColor(Color.WHITE);
			}
			break;
		case ADD_HUIYI:
			String newMeetingName = data.getStringExtra("input");
			if (newMeetingName != null && !"".equals(newMeetingName.trim())) {
				ArrayList<CharSequence> mms = new ArrayList<CharSequence>();
				Intent meetingIntent = new Intent(mcontext, MeetingManageUI.class);
				meetingIntent.putCharSequenceArrayListExtra("datas", mms);
				meetingIntent.putExtra("meetingName", newMeetingName);
				startActivity(meetingIntent);				
			}
			break;
		case DELETE_GROUP:
			// Deletes the group row and then its members, both by the id saved at long press, and
			// redraws the group list.
			Group1Dao gdao = new Group1Dao();
			gdao.delGroup(del_grpid);
			new GroupMemberDao().delGroupMember(del_grpid); //-- 删除群组成员
			loadTxl(3);
			break;
		case DELETE_HUIHUA:
			// The title row is deleted and the list redrawn at once; the chat or meeting messages
			// for the same del_ttype/del_tid are deleted afterwards on a worker thread.
			MsgTitleDao mtdao = new MsgTitleDao();
			mtdao.delByTid(del_tid, del_ttype);
			huihuaListChange();
			new Thread(delMsgMx).start();
			break;		
		default:
			break;
		}
				
	}

	private void initView(){
		TextView corpname = (TextView)findViewById(R.id.corpname);
		corpname.setText(mSpUtil.getCorpName());

		
		huixintong = (TextView)findViewById(R.id.huixintong);
		tongxin = (TextView)findViewById(R.id.tongxin);
		shezhi = (TextView)findViewById(R.id.shezhi);
		
		top_unreadcount_ll = (LinearLayout)findViewById(R.id.top_unreadcount_ll);
		top_unreadcount_tv = (TextView)findViewById(R.id.top_unreadcount_tv);
		
		lvHuihua = (ListView)findViewById(R.id.listView1);
		lvContact = (ListView)findViewById(R.id.listView2);
		lvGroup = (ListView)findViewById(R.id.listView3);
		txll1 = (RelativeLayout)findViewById(R.id.txll1);
		txll2 = (LinearLayout)findViewById(R.id.txll2);
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		quanbu = (TextView)findViewById(R.id.quanbu);
		waixian = (TextView)findViewById(R.id.waixian);
		neixian = (TextView)findViewById(R.id.neixian);
		qunzu = (TextView)findViewById(R.id.qunzu);
		quanbu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
		waixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
		neixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
		qunzu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
		
		huihuaDatas = new ArrayList<HuiHua>();
        huihuaAdpter = new HuihuaAdapter(this, huihuaDatas);
        lvHuihua.setAdapter(huihuaAdpter);
        lvHuihua.setCacheColorHint(Color.TRANSPARENT);
        // Opens the screen for the tapped conversation by type; type 5 and unknown types do
        // nothing.
        lvHuihua.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				HuiHua hh = (HuiHua) lv.getItemAtPosition(position);
				switch (hh.getTtype()) {
				case 1://一对一会话
					Intent intent1 = new Intent(mcontext,P2PChatUI.class);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("ttype", hh.getTtype());
					bundle1.putString("tid", hh.getTid());
					intent1.putExtras(bundle1);
					mcontext.startActivity(intent1);
					BroadcastManager.chatUIOpen(hh.getTtype(), hh.getTid());
					break;
				case 2://非联系人会话
					Intent intent2 = new Intent(mcontext,P2PChatUI.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("ttype", hh.getTtype());
					bundle2.putString("tid", hh.getTid());
					intent2.putExtras(bundle2);
					mcontext.startActivity(intent2);
					BroadcastManager.chatUIOpen(hh.getTtype(), hh.getTid());
					break;
				case 3://已经存在的会议，会议不存在时不进入
					ConfDao confDao = new ConfDao();
					// For type 3 the tid is the meeting's mid as a decimal string.
					Conf conf = confDao.getByMid(Integer.parseInt(hh.getTid()));
					if(conf != null){
						Intent intent3 = new Intent(mcontext,MeetingChatUI.class);
						Bundle bundle3 = new Bundle();
						bundle3.putInt("ttype", hh.getTtype());
						bundle3.putString("tid", hh.getTid());
						intent3.putExtras(bundle3);
						mcontext.startActivity(intent3);
						BroadcastManager.chatMeetingUIOpen(hh.getTtype(), hh.getTid());
					}
					break;
				case 4: // 广播
					Intent intent4 = new Intent(mcontext,AutoCallActivity.class);
					Bundle bundle4 = new Bundle();
					// For broadcasts the tid is parsed into the "mid" extra, and the title is then
					// marked read and the list redrawn.
					bundle4.putInt("mid", Integer.parseInt(hh.getTid()));
					intent4.putExtras(bundle4);
					mcontext.startActivity(intent4);
					MsgTitleDao mtdao = new MsgTitleDao();
					mtdao.updReaded(4, hh.getTid());
					huihuaListChange();
					break;
				case 6://语音留言
					Intent intent = new Intent(mcontext, VoiceMailUI.class);
					startActivity(intent);
					MsgTitleDao mtdao6 = new MsgTitleDao();
					// Voice-mail titles are marked read with an empty tid.
					mtdao6.updReaded(6, "");
					huihuaListChange();
					break;
				case 7: // OA任务
					Intent web = new Intent(mcontext,OaTaskUI.class);
					startActivity(web);
					
					// The OA task screen sends no CHATUI_OPEN broadcast, so the open-chat tag is
					// set here directly with type 7 and an empty tid.
					openChatUI = new OpenedChatTag();
					openChatUI.setTtype(7);
					openChatUI.setTid("");
					
					mApp.setOpenChat(openChatUI);
					MsgTitleDao mtdao7 = new MsgTitleDao();
					mtdao7.updReaded(7, "");
					huihuaListChange();
					break;
				default:
					break;
				}
			}     	
		});
        lvHuihua.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves the row's type and tid before opening the confirm dialog; returning true
				// consumes the press so the click handler does not also run.
				Intent intent = new Intent(mcontext, DeleteDialog.class);
				ListView lv = (ListView)parent;
				HuiHua hh = (HuiHua) lv.getItemAtPosition(position);
				del_ttype = hh.getTtype();
				del_tid = hh.getTid();
				intent.putExtra("title", "删除会话");
				startActivityForResult(intent, DELETE_HUIHUA);
				return true;
			}
		});
        contactDatas = new ArrayList<ContactP>();
        contactAdpter = new ContactAdapter(this, contactDatas);
        lvContact.setAdapter(contactAdpter);
        lvContact.setCacheColorHint(Color.TRANSPARENT);
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				ContactP cp = (ContactP) lv.getItemAtPosition(position);
				// Only group rows (type 1) react; the group is read again by id and nothing opens
				// if it no longer exists. Contacts and type-100 letter headers are ignored.
				if(cp.getType() == 1){
					//进入分组
					Group1Dao gdao = new Group1Dao();
					Group1 group = gdao.getGroup(cp.getGrpid());
					if(group != null){
						Intent intent = new Intent(mcontext,GroupMemberUI.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("group", group);
						intent.putExtras(bundle);
						mcontext.startActivity(intent);
					}
				}
			}     	
		});
        groupDatas = new ArrayList<Group1>();
        groupAdpter = new GroupAdapter(this, groupDatas);
        lvGroup.setAdapter(groupAdpter);
        lvGroup.setCacheColorHint(Color.TRANSPARENT);
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				Group1 group = (Group1)lv.getItemAtPosition(position);
				Intent intent = new Intent(mcontext,GroupMemberUI.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);
			}     	
		});
        lvGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mcontext, DeleteDialog.class);
				ListView lv = (ListView)parent;
				Group1 group = (Group1) lv.getItemAtPosition(position);
				del_grpid = group.getGroupid();
				intent.putExtra("title", group.getName());
				startActivityForResult(intent, DELETE_GROUP);
				return true;
			}
		});
        mScrollLayout = (MyScrollLayout2) findViewById(R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lllayout);
		// The tab count follows the scroll layout's pages, so the tab container needs at least
		// that many children.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new LinearLayout[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setVisibility(View.VISIBLE);
			mImageViews[i].setOnClickListener(mImageViewsClick);
			mImageViews[i].setTag(Integer.valueOf(i));
		}
		// Page 0 starts selected; a disabled tab marks the selected one.
		mCurSel = 0;
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		
		search = (ImageView)findViewById(R.id.search);
		search.setOnClickListener(this);
		// search, add, set and liuyanlanjie start hidden; setCurPoint, loadTxl, manyouSet and
		// onStart show them when needed.
		search.setVisibility(View.GONE);
		
		add = (ImageView)findViewById(R.id.add);
		add.setOnClickListener(this);
		add.setVisibility(View.GONE);
		
		set = (ImageView)findViewById(R.id.set);
		set.setOnClickListener(this);
		set.setVisibility(View.GONE);
		
		liuyanlanjie = (ImageView)findViewById(R.id.liuyanlanjie);
		liuyanlanjie.setOnClickListener(this);
		liuyanlanjie.setVisibility(View.GONE);
		
		txlMenuLayout = (LinearLayout) findViewById(R.id.txmenull);
		txlMenuCount = txlMenuLayout.getChildCount();
		txlMenus = new LinearLayout[txlMenuCount];

		for (int i = 0; i < txlMenuCount; i++) {
			txlMenus[i] = (LinearLayout) txlMenuLayout.getChildAt(i);
			txlMenus[i].setEnabled(true);
			txlMenus[i].setOnClickListener(txlMenuClick);
			txlMenus[i].setTag(Integer.valueOf(i));
		}
		// Sub-tab 0 (all contacts) starts selected, matching loadTxl(0) in onCreate.
		curTxl = 0;
		txlMenus[curTxl].setEnabled(false);
		
		findViewById(R.id.l1).setOnClickListener(this);
		findViewById(R.id.l2).setOnClickListener(this);
		findViewById(R.id.l3).setOnClickListener(this);
		
		VersionUtil.getVerName(mcontext);
		
		huiyi = (LinearLayout)findViewById(R.id.huiyi);
		huiyi.setOnClickListener(this);
		
		bohaopan = (LinearLayout)findViewById(R.id.bohaopan);
		bohaopan.setOnClickListener(this);
		
		houyisheng = (LinearLayout)findViewById(R.id.houyisheng);
		houyisheng.setOnClickListener(this);
		
		SideBar pinyin_bar = (SideBar)findViewById(R.id.pinyin_bar);
		// The side bar shows the touched letter in pinyin_tv and jumps the contact list through
		// pinyinPositionMap.
		pinyin_bar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangeListener());
		TextView pinyin_tv = (TextView)findViewById(R.id.pinyin_tv);
		pinyin_bar.setTextView(pinyin_tv);
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		manyouSet();
	}
	@Override
	protected void onStart() {
		System.out.println("MainUI onstart");
		super.onStart();
		manyouSet();
		if(MtsmApplication.getInstance().isLiuyanlanjie()){
			liuyanlanjie.setVisibility(View.VISIBLE);
		}else{
			liuyanlanjie.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置漫游图标
	 */
	private void manyouSet(){
		// Value 2 and 3 pick two roaming icons; any other value shows the local icon, so the icon
		// is always visible after this runs.
		int manyou = mSpUtil.getFjManyou();
		if (manyou == 2) {
			set.setVisibility(View.VISIBLE);
			set.setImageResource(R.drawable.manyou_guonei);//guonei
		} else if (manyou == 3) {
			set.setVisibility(View.VISIBLE);
			set.setImageResource(R.drawable.manyou_guoji);//guoji
		} else {
			set.setVisibility(View.VISIBLE);
			set.setImageResource(R.drawable.manyou_bendi);//bendi
		}
	}
	/**
	 * The tag set in initView gives the sub-tab index.
	 */
	private View.OnClickListener txlMenuClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			selTxl(pos);
		}
	};
	
	private View.OnClickListener mImageViewsClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the group add button, then moves the highlight and scrolls to the tapped page;
			// setCurPoint shows add again only through loadTxl(3).
			add.setVisibility(View.GONE);
			int pos = (Integer)v.getTag();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
		}
	};
	
	private void selTxl(int index){
		// Claims the load flag first, so a second tap during a load is ignored; on a valid new
		// index it moves the enabled state, starts the load and highlights the chosen label in
		// white.
		if(txlLoadOk){
			txlLoadOk = false;
			if(index >= 0 && index <= (txlMenuCount - 1)  && curTxl != index){
				txlMenus[curTxl].setEnabled(true);
				txlMenus[index].setEnabled(false);
				if(curTxl != index){
					loadTxl(index);
				}
				curTxl = index;
				if(0 == index){
					quanbu.setTextColor(Color.WHITE);
					waixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					neixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					qunzu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
				}else if(1 == index){
					quanbu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					waixian.setTextColor(Color.WHITE);
					neixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					qunzu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
				}else if(2 == index){
					quanbu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					waixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					neixian.setTextColor(Color.WHITE);
					qunzu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
				}else{
					quanbu.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					waixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					neixian.setTextColor(Color.rgb(0x6B, 0x88, 0x98));
					qunzu.setTextColor(Color.WHITE);
				}
				
			}else{
				// Out-of-range or unchanged index: no load was started, so the flag is released at
				// once.
				txlLoadOk = true;
			}
		}
	}
	private void setCurPoint(int index) {
		// Out-of-range indexes and the current page are ignored, so repeated swipe reports do no
		// work.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
		if(0 == index){
			huixintong.setTextColor(Color.rgb(0x55, 0x70, 0x81));
			tongxin.setTextColor(Color.rgb(0x5C, 0x5C, 0x5C));
			shezhi.setTextColor(Color.rgb(0x5C, 0x5C, 0x5C));
			search.setVisibility(View.GONE);
		}else if(1 == index){
			huixintong.setTextColor(Color.rgb(0x5C, 0x5C, 0x5C));
			tongxin.setTextColor(Color.rgb(0x55, 0x70, 0x81));
			shezhi.setTextColor(Color.rgb(0x5C, 0x5C, 0x5C));
			search.setVisibility(View.VISIBLE);
			// Entering the contacts page resets to the all-contacts sub-tab; if it is already
			// selected, selTxl starts no load.
			selTxl(0);
		}else{
			huixintong.setTextColor(Color.rgb(0x5C, 0x5C, 0x5C));
			tongxin.setTextColor(Color.rgb(0x5C, 0x5C, 0x5C));
			shezhi.setTextColor(Color.rgb(0x55, 0x70, 0x81));
			search.setVisibility(View.GONE);
		}
	}
	/**
	 * 后台加载通讯录
	 */
	private class LoadTxl implements Runnable{
		private int index;
		/**
		 * Initialised when the object is built, which happens inside loadTxl after it increments
		 * txlLoadSeq, so each runnable carries the sequence of the call that made it.
		 */
		private final int seq = txlLoadSeq;
		
		public LoadTxl(int _i){
			this.index = _i;
		}
		@Override
		public void run() {
			System.out.println("LoadTxl start");
			// Built into local collections here; the handler copies them into the adapter data.
			final ArrayList<ContactP> contactDatas = new ArrayList<ContactP>();
			final Map pinyinIndexMap = new HashMap();
			ContactDao dao = new ContactDao();
			// Index 0 merges phone contacts, outer-line and inner-line contacts and groups; index
			// 1 has phone and outer-line contacts; index 2 has inner-line contacts only. Other
			// indexes post nothing.
			if(index == 0){
				
				List<ContactP> contactPhone = PhoneContactsDao.getPhoneContacts();
				for(ContactP cp : contactPhone){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				//外线
				if(MtsmApplication.contactOuterLine == null){
					// Outer- and inner-line lists are cached in static application fields and read
					// from the database only while null, so later loads reuse them.
					MtsmApplication.contactOuterLine = dao.getContactListOuterLine();
				}
				for(ContactP cp : MtsmApplication.contactOuterLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				
				//内线
				if(MtsmApplication.contactInnerLine == null){
					MtsmApplication.contactInnerLine = dao.getContactListInnerLine();
				}
				ArrayList<ContactP> contactInnerLine = MtsmApplication.contactInnerLine;
				for(ContactP cp : MtsmApplication.contactInnerLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				//群组
				Group1Dao gdao = new Group1Dao();
				// Groups are wrapped as type 1 rows holding the group id, which the contact list
				// click uses to open the group.
				List<Group1> groupDatas = gdao.listGroup();
				for(int i = 0; i < groupDatas.size(); i ++){
					Group1 group = groupDatas.get(i);
					ContactP cp = new ContactP();
					cp.setGrpid(group.getGroupid());
					cp.setType(1);
					cp.setName(group.getName());
					cp.setPinyin(group.getPinyin());
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				// The two local collections go to the Handler in one array; arg1 carries the
				// sequence for the staleness check.
				handler.obtainMessage(LOAD_CONTACT_SUSS, seq, 0, new Object[]{contactDatas, pinyinIndexMap}).sendToTarget();
			}else if(index == 1){
				//外线
				
				List<ContactP> contactPhone = PhoneContactsDao.getPhoneContacts();
				for(ContactP cp : contactPhone){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				if(MtsmApplication.contactOuterLine == null){
					MtsmApplication.contactOuterLine = dao.getContactListOuterLine();
				}
				for(ContactP cp : MtsmApplication.contactOuterLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				
				handler.obtainMessage(LOAD_CONTACT_SUSS, seq, 0, new Object[]{contactDatas, pinyinIndexMap}).sendToTarget();
			}else if(index == 2){
				if(MtsmApplication.contactInnerLine == null){
					MtsmApplication.contactInnerLine = dao.getContactListInnerLine();
				}
				for(ContactP cp : MtsmApplication.contactInnerLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
				}
				System.out.println("内线load"+MtsmApplication.contactInnerLine.size());
				handler.obtainMessage(LOAD_CONTACT_SUSS, seq, 0, new Object[]{contactDatas, pinyinIndexMap}).sendToTarget();
			}
			
			System.out.println("LoadTxl end");
			
		}
		
	}
	private void loadTxl(int index){
		// Raised before any branch, so even the synchronous group branch makes a still-running
		// contact load stale.
		txlLoadSeq++;
		// Indexes 0 to 2 load on a worker thread behind a progress view; any other index shows the
		// group list.
		if(index == 0 || index == 1 || index ==2 ){
			txll1.setVisibility(View.GONE);
			txll2.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			
			contactDatas.clear();
			
			new Thread(new LoadTxl(index)).start();
			
		}else{
			txll1.setVisibility(View.GONE);
			txll2.setVisibility(View.VISIBLE);
			add.setVisibility(View.VISIBLE);
			// a contact load still running is dropped (txlLoadSeq), so its progress view goes here
			progressLayout.setVisibility(View.GONE);
			contactDatas.clear();
			// The group list is read on the UI thread, so the load flag can be released at the end
			// of this call.
			Group1Dao gdao = new Group1Dao();
			List<Group1> datas =gdao.listGroup();
			groupDatas.clear();
			for(Group1 g : datas){
				groupDatas.add(g);
			}
			groupAdpter.notifyDataSetChanged();
			
			txlLoadOk = true;
		}
	}
	private void contactAdpterDataSetChanged(){
		pinyinPositionMap.clear();
		
		// 加入拼音索引项后排序
		for(Object key :pinyinIndexMap.keySet()){
			String s= (String)pinyinIndexMap.get(key);
			ContactP cp = new ContactP();
			cp.setName(s);
			cp.setTel(s);
			cp.setType(100);
			contactDatas.add(cp);
		}
		Comparator<ContactP> comp = new ContactComparator();
		// ContactComparator decides where each header lands among the contacts.
		Collections.sort(contactDatas, comp);
		
		// After sorting, each header's row index is stored under its letter. Example: if header
		// "B" sorts to row 7, pinyinPositionMap maps "B" to 7.
		for(int i = 0; i < contactDatas.size(); i ++){
			ContactP cp = contactDatas.get(i);
			if(cp.getType() == 100){
				pinyinPositionMap.put(cp.getName(), i);
			}
		}
		System.out.println("order contactDatas ok");
	}
	private void uploadImage2(Activity context){
		menuWindow2 = new SelectAddPopupWindow(this, itemsOnClick2);
		View view = findViewById(R.id.set);
		// Shifts the popup left so its right edge sits 10 px inside the anchor's right edge.
		// Example: popup 300 px, anchor 48 px: offset 262, popup spans anchor.left-262 to
		// anchor.left+38, 10 px short of anchor.right.
		int xoffInPixels = menuWindow2.getWidth() - view.getWidth() + 10; 
		menuWindow2.showAsDropDown(view, -xoffInPixels, 0);
	}
	
	private View.OnClickListener itemsOnClick2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow2.dismiss();
		}	
	};
	
	private void search(Activity context){
		Intent search = new Intent(context, SearchContactUI.class);
		startActivity(search);
	}
	private void registerReceiver(){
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
		// From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
		// from other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver,myIntentFilter);
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			String action = i.getAction();
			// Clears the stored call only if it belongs to the open chat or open meeting screen,
			// and tells that screen the call stopped.
			if(action.equals("CALL_STOP")){
				log.info("-------MainUI receive CALL_STOP---------");
				Calling calling = mApp.getCalling();
				OpenedChatTag openChat = mApp.getOpenChat();
				if(openChat != null && calling != null && openChat.getTtype() == calling.getCalling_ttype()
						&& openChat.getTid().equals(calling.getCalling_tid())){
					mApp.setCalling(null);
					BroadcastManager.stopChatUICalling();
				}
				OpenedChatTag openMeeting = mApp.getOpenMeetingChat();
				if(openMeeting != null && calling != null && openMeeting.getTtype() == calling.getCalling_ttype()
						&& openMeeting.getTid().equals(calling.getCalling_tid())){
					
					mApp.setCalling(null);
					BroadcastManager.stopMeetingUICalling();
				}
			}else if(action.equals("CHATUI_CLOSE")){
				log.info("-------MainUI receive CHATUI_CLOSE---------");
				openChatUI = null;
				mApp.setOpenChat(null);
			}else if(action.equals("CHATUI_OPEN")){
				log.info("-------MainUI receive CHATUI_OPEN---------");
				openChatUI = new OpenedChatTag();
				openChatUI.setTtype(i.getIntExtra("ttype", 0));
				openChatUI.setTid(i.getStringExtra("tid"));
				mApp.setOpenChat(openChatUI);
				MsgTitleDao mtdao = new MsgTitleDao();
				mtdao.updReaded(openChatUI.getTtype(), openChatUI.getTid());
				huihuaListChange();
			}else if(action.equals("CHATMEETINGUI_CLOSE")){
				log.info("-------MainUI receive CHATMEETINGUI_CLOSE---------");
				openMeetingUI = null;
				mApp.setOpenMeetingChat(null);
			}else if(action.equals("CHATMEETINGUI_OPEN")){
				log.info("-------MainUI receive CHATMEETINGUI_OPEN---------");
				openMeetingUI = new OpenedChatTag();
				openMeetingUI.setTtype(i.getIntExtra("ttype", 0));
				openMeetingUI.setTid(i.getStringExtra("tid"));
				mApp.setOpenMeetingChat(openMeetingUI);
				MsgTitleDao mtdao = new MsgTitleDao();
				mtdao.updReaded(openMeetingUI.getTtype(), openMeetingUI.getTid());
				huihuaListChange();
			}else if(action.equals("RELOAD_HUIHUA")){
				log.info("-------MainUI receive RELOAD_HUIHUA---------");
				huihuaListChange();
			}else if(action.equals("OPEN_CALL_WINDOWS")){
				log.info("-------MainUI receive OPEN_CALL_WINDOWS---------");
				String tel = i.getStringExtra("tel");
				callIn(tel,i.getIntExtra("cstatus", 0));
			}else if(action.equals("OPEN_MEETING_WINDOWS")){
				log.info("-------MainUI receive OPEN_MEETING_WINDOWS---------");
				int confid = i.getIntExtra("confid", 0);
				meetingIn(confid, i.getIntExtra("cstatus", 0));
			}else if(action.equals("INIT_MAIN_DATA")){
				log.info("-------MainUI receive INIT_MAIN_DATA---------");
				huihuaListChange();
				loadTxl(0);//重新加载全部联系人
			}else if(action.equals("EXIT")){
				exitsystem();
				finish();
			}else if(action.equals("OPEN_P2P_THEN_CALL")){
				String tel = i.getStringExtra("tel");
				openP2PThenCall(tel);
			}
		}
	};
	private void huihuaListChange(){
		MsgTitleDao mtdao = new MsgTitleDao();
		ContactDao cdao = new ContactDao();
		// The list is rebuilt in full from the database on every call.
		huihuaDatas.clear();
		// the titles that the message intake and the chats write (LiteOrm, 个人消息: ORDERTYPE "-1")
		List<MsgTitle> list = LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<MsgTitle>(MsgTitle.class)
				.where(" ORDERTYPE=? ", new Object[] { "-1" }).appendOrderDescBy("updatetime"));
		for(MsgTitle mt : list){
			HuiHua hh = new HuiHua();
			hh.setTtype(mt.getTtype());
			hh.setTid(mt.getTid());
			switch (mt.getTtype()) {
			// Type 1 tids are contact pids as decimal strings.
			case 1://一对一会话
				String name = cdao.getNameByPid(Integer.parseInt(mt.getTid()));
				hh.setName1(name);
				break;
			case 2://非联系人会话
				// Type 2 tids are phone numbers; the phone book name is used when found, otherwise
				// the number itself.
				String name2=PhoneContactsDao.getContactNameByPhoneNumber(mcontext,mt.getTid());
				if(name2!=null){
					hh.setName1(name2);
				}else {
					hh.setName1(mt.getTid());
				}
				break;
			case 3://已经存在的会议
				ConfDao confDao = new ConfDao();
				Conf conf = confDao.getByMid(mt.getMid());
				if(conf != null){
					hh.setName1(conf.getName());
					// A creator stored as the text "null" is treated as absent.
					if(conf.getCreateusername()!= null && !"null".equals(conf.getCreateusername())){
						hh.setCreater(conf.getCreateusername());
					}
				}
				break;
			case 4: // 广播
				hh.setName1("广播");
				break;
			case 5: // 短信
				hh.setName1("短信");
				break;
			case 6://语音留言
				hh.setName1("语音留言");
				break;
			case 7: // OA任务
				hh.setName1("OA任务");
				break;
			default:
				break;
			}
			
			hh.setLastTime(Tools.castShowTime(mt.getUpdatetime()));
			hh.setLastContent(mt.getRemark());
			// Counts above 9 give an empty string. Example: 3 shows "3", 12 shows "".
			hh.setMsgNum(mt.getNewcount()>9?"":(""+mt.getNewcount()));
			hh.setMid(mt.getMid());
			huihuaDatas.add(hh);
		}
		huihuaAdpter.notifyDataSetChanged();
		//未读数量
		MsgTitleDao mtDao = new MsgTitleDao();
		// Top badge: hidden at 0, the number for 1 to 9, shown empty for 10 or more.
		int count = mtDao.allCount();
		if(count == 0){
			top_unreadcount_ll.setVisibility(View.GONE);
		}else if(count >= 1 && count <= 9){
			top_unreadcount_ll.setVisibility(View.VISIBLE);
			top_unreadcount_tv.setText(""+count);
		}else{
			top_unreadcount_ll.setVisibility(View.VISIBLE);
			top_unreadcount_tv.setText("");
		}
	}
	
	//会议打进来
	private void meetingIn(int confid,int cstatus){
		log.info(" meetingIn ----confid is "+confid);
		ConfDao confDao = new ConfDao();
		// Looks the meeting up by confid; the call target uses its mid as tid, the same key the
		// conversation list uses for type 3.
		Conf conf = confDao.getByConfid(confid);
		if(conf == null){
			log.info(" meeting is null");
		}else{
			Calling calling = new Calling(cstatus);
			calling.setCalling_ttype(3);
			calling.setCalling_tid(conf.getMid()+"");
			mApp.setCalling(calling);
			// If the same meeting is already open it is notified of the call; if another meeting
			// screen is open, that screen is finished before the new one opens with "call" set.
			if(openMeetingUI != null){
				if(calling.getCalling_ttype() == openMeetingUI.getTtype() && calling.getCalling_tid().equals(openMeetingUI.getTid())){
					BroadcastManager.notifyP2MChatCallIn(confid);
				}else{
					MeetingChatUI.instance.finish();
					Intent intent = new Intent(mcontext,MeetingChatUI.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ttype", calling.getCalling_ttype());
					bundle.putString("tid", calling.getCalling_tid());
					bundle.putBoolean("call", true);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
					BroadcastManager.chatMeetingUIOpen(calling.getCalling_ttype(), calling.getCalling_tid());
				}
			}else{
				Intent intent = new Intent(mcontext,MeetingChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ttype", calling.getCalling_ttype());
				bundle.putString("tid", calling.getCalling_tid());
				bundle.putBoolean("call", true);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);
				BroadcastManager.chatMeetingUIOpen(calling.getCalling_ttype(), calling.getCalling_tid());
			}
			
		}
	}
	//单呼打进来
	private void callIn(String tel,int cstatus){
		log.info("callIn  tel is "+tel);
		int _ttype;
		String _tid;
		ContactDao cdao = new ContactDao();
		// Resolves the caller to a chat target: a known contact gives type 1 with its pid;
		// otherwise the number is checked as a subnumber.
		Contact c = cdao.getContactByTel(tel);
		if(c != null){
			//联系人打进来,因为联系人可能是内线用户
			_ttype = 1;
			_tid = c.getPid()+"";
		}else{
			// An extension number leads to type 1 if its owner's number is a contact, else type 2
			// with the incoming number as tid.
			Subnumber subnumber = new SubnumberDao().getSubBySubL(tel);
			if(subnumber != null){//打入的是分机号码
				String sub = subnumber.getSubnub();
				//判断此分机的用户是否为用户自己的联系人
				Contact subContact = cdao.getContactByTel(sub);
				if(subContact != null){//如果此分机属于自己的联系人，则进入这个分机对应的1_1页面
					_ttype = 1;
					_tid = subContact.getPid()+"";
				}else{
					//此分机号码对应的用户不是自己的联系人，显示此分机号码
					_ttype = 2;
					_tid = tel;
				}
			}else{
				//非联系人打进来
				_ttype = 2;
				_tid = tel;
			}
		}
		// The call is stored in the application before any screen opens, so the chat screen and
		// the CALL_STOP handler can match it by type and tid.
		Calling calling = new Calling(cstatus);
		calling.setCalling_ttype(_ttype);
		calling.setCalling_tid(_tid);
		calling.setCalling_telin(tel);
		mApp.setCalling(calling);
		// Same chat already open: that screen is told about the call; a different chat open: it is
		// finished and replaced.
		if(openChatUI != null){
			if(_ttype == openChatUI.getTtype() && _tid.equals(openChatUI.getTid())){
				BroadcastManager.notifyP2PChatCallIn(tel);
			}else{
				P2PChatUI.instance.finish();
				Intent intent = new Intent(mcontext,P2PChatUI.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ttype", _ttype);
				bundle.putString("tid", _tid);
				bundle.putBoolean("call", true);
				intent.putExtras(bundle);
				mcontext.startActivity(intent);
				BroadcastManager.chatUIOpen(_ttype, _tid);
			}
		}else{
			Intent intent = new Intent(mcontext,P2PChatUI.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ttype", _ttype);
			bundle.putString("tid", _tid);
			bundle.putBoolean("call", true);
			bundle.putString("callInNumber", tel);
			intent.putExtras(bundle);
			mcontext.startActivity(intent);
			BroadcastManager.chatUIOpen(_ttype, _tid);
		}
	}
	
	/**
	 * Resolves the dialled number to a chat target with the same rules as callIn and opens that
	 * chat.
	 */
	private void openP2PThenCall(String tel){
		ContactDao cdao = new ContactDao();
		Contact c = cdao.getContactByTel(tel);//判断拨打的号码是否为企业内部联系人
		int _ttype;
		String _tid;
		if(c != null){
			_ttype = 1;
			_tid = c.getPid()+"";
		}else{
			Subnumber subnumber = new SubnumberDao().getSubBySubL(tel);
			if(subnumber != null){//分机号码
				String sub = subnumber.getSubnub();
				//判断此分机的用户是否为用户自己的联系人
				Contact subContact = cdao.getContactByTel(sub);
				if(subContact != null){//如果此分机属于自己的联系人，则进入这个分机对应的1_1页面
					_ttype = 1;
					_tid = subContact.getPid()+"";
				}else{
					//此分机号码对应的用户不是自己的联系人，显示此分机号码
					_ttype = 2;
					_tid = tel;
				}
			}else{
				//非联系人
				_ttype = 2;
				_tid = tel;
			}
		}
		Intent intent = new Intent(mcontext, P2PChatUI.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ttype", _ttype);
		bundle.putString("tid", _tid);
		// The chat screen gets the number to dial under "orderToCallTel"; no Calling is stored
		// here.
		bundle.putString("orderToCallTel",tel);
		intent.putExtras(bundle);
		mcontext.startActivity(intent);
		BroadcastManager.chatUIOpen(_ttype, _tid);
	}
	/**
	 * Deletes message rows of the conversation chosen for deletion: types 1 and 2 through
	 * MsgP2PDao, type 3 through MsgP2MDao, other types keep theirs.
	 */
	Runnable delMsgMx = new Runnable() {
		
		@Override
		public void run() {
			switch (del_ttype) {
			case 1:
				MsgP2PDao mpdao1 = new MsgP2PDao();
				mpdao1.deleteP2P(del_ttype, del_tid);
				break;
			case 2:
				MsgP2PDao mpdao2 = new MsgP2PDao();
				mpdao2.deleteP2P(del_ttype, del_tid);
				break;
			case 3:
				MsgP2MDao mpdao3 = new MsgP2MDao();
				mpdao3.deleteP2M(del_ttype, del_tid);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 网络监测
	 */
	private class NetCheck implements Runnable{

		private  Thread runThread;
	    private  volatile boolean stopRequested;
	    
		@Override
		public void run() {
			// The thread is recorded so stopRun can interrupt its sleep.
			runThread = Thread.currentThread();
			stopRequested = false;
			// Every pass posts one network state and one server state message, so the banners are
			// refreshed about every 10 seconds.
			while(!stopRequested){
				boolean net_connect = NetUtil.isNetConnected(mcontext);
				if(net_connect){
					handler.sendEmptyMessage(NET_CONNECT);
				}else{
					handler.sendEmptyMessage(NET_DISCONNECT);
				}
				
				
				// Looper.prepare throws if the thread already has a Looper, so it is prepared only
				// on the first pass before Receiver.isLogin is called.
				if(Looper.myLooper() == null){
					Looper.prepare();
				}
				boolean server_connect = Receiver.isLogin();
				
				if(server_connect){
					handler.sendEmptyMessage(SERVER_CONNECT);
				}else {
					handler.sendEmptyMessage(SERVER_DISCONNECT);
				}
				
				// An interrupt from stopRun ends the sleep early; the flag, set before the
				// interrupt, then ends the loop.
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		/**
		 * Sets the flag first and then interrupts, so the woken loop sees the stop request.
		 */
		public void stopRun(){
			stopRequested = true;
			if(runThread != null){
				runThread.interrupt();
			}
		}
		
	}
	private class OnTouchingLetterChangeListener implements SideBar.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			// Only the first character of the touched label is used.
			char c = s.charAt(0);
			boolean ok = false;
			// Jumps to the first letter at or after the touched one that has a header. Example:
			// touching "C" with no C contacts but a D header jumps to D.
			for(char ch = c; ch <= 'Z'; ch++){
				if(pinyinPositionMap.containsKey(String.valueOf(ch))){
					int position = (Integer)pinyinPositionMap.get(String.valueOf(ch));
					lvContact.setSelection(position);
					ok = true;
					break;
				}
			}
			if(!ok){
				// No header from there to Z: search backward down to A instead.
				for(char ch = c; ch >= 'A'; ch--){
					if(pinyinPositionMap.containsKey(String.valueOf(ch))){
						int position = (Integer)pinyinPositionMap.get(String.valueOf(ch));
						lvContact.setSelection(position);
						ok = true;
						break;
					}
				}
			}
			// No letter header at all: fall back to the "#" header if one exists.
			if(!ok){
				if(pinyinPositionMap.containsKey("#")){
					int position = (Integer)pinyinPositionMap.get("#");
					lvContact.setSelection(position);
				}
			}
			
		}
		
	}
	
	/**
	 * Runs once per MainUI creation on its own thread.
	 */
	Runnable firstLoginInit = new Runnable(){
		@Override
		public void run() {
			
			// On the first login for the stored corp id, downloads the avatar of each user id in
			// the contact table, one after another.
			boolean isFirstLogin = mSpUtil.isFirstLogin(mSpUtil.getCorpId());
			if(isFirstLogin){//第一次登录，下载所有头像
				ContactDao cdao = new ContactDao();
				List<String> users = cdao.listUserid();
				for(int i = 0; i < users.size(); i ++){
					String userid = users.get(i);
					Tools.downloadFace(userid);
				}
			}
			
		}
		
	};
	
}
