/*
 * Runs one conversation screen, chosen by the ttype and tid extras, that lists stored
 * point-to-point messages, sends typed text and picked or camera pictures, and overlays a popup
 * with controls for a call in progress. Messages are read from MsgP2PDao into chatList, which
 * ChatAdapter renders. Each send writes a MsgP2P row, refreshes the conversation title and then
 * notifies the adapter. A receiver registered at runtime feeds in incoming messages, call state
 * and network or server state, while the application object holds the shared current call and
 * playing record. Picture work runs on a worker thread and hands the new chat back to the main
 * thread through the handler. onCreate must build views before loading data, the chooser and the
 * face pager, because each later step reads fields the earlier ones set.
 */
package com.ixrera.mtsm.activity.oa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.chat.FaceAdapter;
import com.ixrera.mts.chat.FacePageAdeapter;
import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.xlistview.MsgListView;
import com.ixrera.mts.xlistview.MsgListView.IXListViewListener;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.litebean.Person;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.chat.Chat;
import com.ixrera.mtsm2.mobile.chat.ChatAdapter;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1.ChatFooter1ClickListener;
import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.contact.SelectorUI2;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.ixrera.mtsm2.mobile.ui.CallingPopupWindow;
import com.ixrera.mtsm2.mobile.ui.CustomDialog;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.obvelia.media.RtpStreamReceiver;
import org.obvelia.mtsm.phone.MobilePhoneUtils;
import org.obvelia.mtsm.ui.CirclePageIndicator;
import org.obvelia.mtsm.ui.InstantAutoCompleteTextView;
import org.obvelia.mtsm.ui.JazzyViewPager;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.MulCallActivity;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.YQSipMsg;

/**
 * The activity is its own touch and click listener, and both onTouch and onClick dispatch on the
 * view id. The lint suppression covers the touch listeners, which return without calling
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class UnifiedCorresponded extends MyActivity implements OnTouchListener, OnClickListener {
	
	/**
	 * The camera writes to this file name inside Tools.tempFolder(), and onActivityResult uploads
	 * from that same path.
	 */
	private static final String TEMP_IMAGE_NAME = "camera_chattemp.jpg";
	/**
	 * Request codes passed to startActivityForResult and routed in onActivityResult;
	 * MUL_CALL_ACTIVITY below is one more of them.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int SELECT_CONTENT = 3;
	/**
	 * Points at the most recently created screen; onCreate sets it.
	 */
	public static UnifiedCorresponded instance;
	/**
	 * 是否开启扬声器
	 */
	boolean isMicSpeakmode=false;
	/**
	 * 是否静音
	 */
	boolean isMutemode=false;
	private Context mcontext;
	private ChatAdapter chatAdapter;
	/**
	 * Conversation kind. initData loads history only for 1, 2 and 8. With 1, tid is parsed as a
	 * contact pid; with 2, tid is looked up as a phone number.
	 */
	private int ttype;
	private String tid;
	/**
	 * Messages in display order, oldest first, and the list ChatAdapter renders. Chats built on
	 * the upload thread reach it only through the handler, so it is changed on the main thread.
	 */
	private ArrayList<Chat> chatList;
	private ImageButton mode_pic_btn;
	/**
	 * Face codes copied from the face map's key set, indexed in getGridView by the same position
	 * as the map's values array.
	 */
	private List<String> keys;
	/**
	 * Extra-action panel that the footer's show button toggles; sending, editing and picking a
	 * picture hide it.
	 */
	private RelativeLayout msg_type_chooser;
	private ChatFooter1 chatFooter;
	private MsgListView msgListView;
	private LinearLayout faceLinearLayout;
	public InstantAutoCompleteTextView transferText;// 转移对象
	private LinearLayout call_mark;
	private InputMethodManager imm;
	private BroadcastReceiver receiver;
	/**
	 * Created in onCreate on the main thread, so both message kinds it handles run there.
	 */
	private Handler handler;

	/**
	 * Handler message code: a picture chat built by UploadChatImg is ready to append.
	 */
	private final int IMG_CHAT_SUCC = 101;

	private final int MUL_CALL_ACTIVITY = 105;

	/**
	 * Handler message code: stop the playing record, end the call and close the screen.
	 */
	private final int STOPPLAY_ANDFINISH = 106;

	/**
	 * A number to dial as soon as the screen starts. onStart clears it after dialing, so a later
	 * restart does not dial again.
	 */
	private String orderToCallTel = null;

	private MtsmApplication mApp;
	private TextView edit, cancel;
	private ImageButton delete;
	private LinearLayout delete_panel;
	private LinearLayout server_state, net_state;
	/**
	 * Limits the call popup check in onWindowFocusChanged to the first focus change.
	 */
	private boolean callWindowCreated;
	/** 呼叫中来电话号码 */
	private String calling_telin;
	/**
	 * Anchor view for showing the call popup.
	 */
	private LinearLayout base_ll;

	/** 呼叫窗口 */
	private CallingPopupWindow callWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mcontext = this;
		// IMG_CHAT_SUCC appends the finished picture chat, reloads the conversation list elsewhere
		// and hides the chooser. STOPPLAY_ANDFINISH marks the record as stopped, ends the call,
		// clears the record and finishes.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case IMG_CHAT_SUCC:
					chatList.add((Chat) msg.obj);
					BroadcastManager.huihuaReload();
					chatAdapter.notifyDataSetChanged();
					msg_type_chooser.setVisibility(View.GONE);
					break;
				case STOPPLAY_ANDFINISH:
					mApp.getPlayingRecord().setStart(false);
						chatAdapter.notifyDataSetChanged();
					Receiver.endcall();
						mApp.setPlayingRecord(null);
						finish();

					break;
				default:
					break;
				}
			}
		};
		// The application object holds the shared current call and playing record.
		mApp = (MtsmApplication) getApplicationContext();
		setContentView(R.layout.activity_unified_corresponded);
		base_ll = (LinearLayout) findViewById(R.id.base_ll);
		call_mark = (LinearLayout) findViewById(R.id.call_mark);
		// Tapping the call bar hides it and reopens the popup. The bar is made visible only after
		// callWindow has been created, so callWindow is set by the time this runs.
		call_mark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call_mark.setVisibility(View.GONE);
				
				callWindow.showAtLocation(base_ll, Gravity.CENTER, -100, -100);
			}
		});
		call_mark.setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent == null)
			finish();
		// ttype and tid are read unconditionally; orderToCallTel is optional.
		Bundle bundle = intent.getExtras();
		ttype = bundle.getInt("ttype");
		tid = bundle.getString("tid");
		if(bundle.containsKey("orderToCallTel")){
			orderToCallTel=bundle.getString("orderToCallTel");
		}
		// 注册一个广播
		registerReceiver();
		initView();
		initData();
		initChatTypeChooser();
		initFacePage();
		// Scrolls to the newest message once history is loaded.
		msgListView.setSelection(chatAdapter.getCount()-1);
		BroadcastManager.cancelNewOrderNotifi();
	}

	@Override
	protected void onDestroy() {
		try {
			// finish() already unregisters the receiver, and unregistering twice throws
			// IllegalArgumentException, so any failure here is swallowed.
			if(receiver.isOrderedBroadcast()){
				unregisterReceiver(receiver); // 取消注册
			}
		} catch (Exception e) {
			
		}
		
		if(chatAdapter!=null){
			// Stops any voice the adapter is playing, so audio does not outlive the screen.
			chatAdapter.stopVoice();
		}
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
		// Dials the pending number once and clears it.
		if(orderToCallTel!=null){
			Tools.call(mcontext, orderToCallTel);
			orderToCallTel=null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true when back is handled here, so the key is consumed. Only the fall-through
		// cases ask the superclass.
		boolean flag=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is held while a record plays, which asks for confirmation, or while a call is
			// active, which shows a toast. With neither, normal back handling applies.
			if(mApp.getPlayingRecord()!=null || mApp.getCalling()!=null) {
				if(mApp.getPlayingRecord()!=null) {
					CustomDialog.Builder customBuilder=new CustomDialog.Builder(UnifiedCorresponded.this);
					customBuilder.setTitle("您确定要停止播放录音并退出当前界面么").setMessage(null)
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// This path finishes even during a call, unlike the title-bar path,
							// which checks getCalling before finishing.
							handler.sendEmptyMessage(STOPPLAY_ANDFINISH);
						}
					});
							
							customBuilder.create().show();
				}else if(mApp.getCalling()!=null) {
					Toast.makeText(mcontext, "正在通话", Toast.LENGTH_LONG).show();
				}
				
			}else{
				flag=super.onKeyDown(keyCode, event);
			}
			break;

		default:
			flag=super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips every case, but super is still called.
		if (resultCode != RESULT_CANCELED)
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// The picked gallery item is resolved to a file path, and compression and upload run
			// on a new thread.
			String img_path = Tools.pickedImagePath(this, data.getData());
			if (img_path != null)
				new Thread(new UploadChatImg(img_path)).start();
			else
				Toast.makeText(this, "无法读取该图片", Toast.LENGTH_LONG).show();
			break;
		case CAMERA_REQUEST_CODE:
			if (Tools.hasSdcard()) {
				// The photo was written to cameraTempPath through EXTRA_OUTPUT. If the file is
				// absent, UploadChatImg returns without doing anything.
				String path = cameraTempPath();
				new Thread(new UploadChatImg(path)).start();
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;
		case SELECT_CONTENT:
			// The selector returns its picks under "datas". Only the first pick is used, and its
			// number is the target the call is transferred to.
			ArrayList<CharSequence> al = data.getCharSequenceArrayListExtra("datas");
			if(al.size()>0) {
				ContactSelectorResult csr=(ContactSelectorResult)al.get(0);
				Receiver.transfer(csr.getTel());
			}
			
			break;
		case MUL_CALL_ACTIVITY:
			// Coming back from the multi-party screen ends the current call and hides both the bar
			// and the popup.
			try {
				MobilePhoneUtils.endCall(mcontext);
				Receiver.stopRingtone();
				Receiver.endcall();
				call_mark.setVisibility(View.GONE);
				callWindow.dismiss();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns false so the touched view still handles the event itself, keeping cursor placement
	 * and list scrolling working.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// Touching the input brings up the keyboard, swaps the show button for send and closes the
		// face panel.
		case R.id.chatting_content_et:
			imm.showSoftInput(chatFooter.chatting_content_et, 0);
			chatFooter.showBtn.setVisibility(View.GONE);
			chatFooter.sendBtn.setVisibility(View.VISIBLE);
			faceLinearLayout.setVisibility(View.GONE);
			break;
		// Touching the list closes the panels and the keyboard and restores the show button.
		case R.id.chatting_history_lv:
			faceLinearLayout.setVisibility(View.GONE);
			msg_type_chooser.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
			chatFooter.sendBtn.setVisibility(View.GONE);
			chatFooter.showBtn.setVisibility(View.VISIBLE);
			break;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar acts as back: it asks for confirmation while a record plays, refuses with
		// a toast during a call, and otherwise finishes.
		case R.id.nav_title:
			if(mApp.getPlayingRecord()!=null) {
				CustomDialog.Builder customBuilder=new CustomDialog.Builder(UnifiedCorresponded.this);
				customBuilder.setTitle("您确定要停止播放录音并退出当前界面么").setMessage(null)
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						mApp.getPlayingRecord().setStart(false);
							chatAdapter.notifyDataSetChanged();
						Receiver.endcall();
							mApp.setPlayingRecord(null);
							if(mApp.getCalling()==null) {
								finish();	
							}else{
								Toast.makeText(mcontext, "正在通话", Toast.LENGTH_LONG).show();
							}
							
							
					}
				});
						
						customBuilder.create().show();
			}else{
				if(mApp.getCalling()==null) {
					finish();	
				}else{
					Toast.makeText(mcontext, "正在通话", Toast.LENGTH_LONG).show();
				}
			}
			
			break;
		
		// Leaves selection mode and drops every checked message.
		case R.id.cancel:
			edit.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			
			chatAdapter.checks.clear();
			chatAdapter.showCheckBox = false;
			// 会话时
			if (ttype == 1) {
				chatFooter.setVisibility(View.GONE);
			}
			delete_panel.setVisibility(View.GONE);
			chatAdapter.notifyDataSetChanged();
			break;
		// Enters selection mode: the adapter shows checkboxes, and the footer and both panels are
		// hidden so only the delete panel remains.
		case R.id.edit:
			edit.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			
			chatAdapter.showCheckBox = true;
			chatFooter.setVisibility(View.GONE);
			delete_panel.setVisibility(View.VISIBLE);
			faceLinearLayout.setVisibility(View.GONE);
			msg_type_chooser.setVisibility(View.GONE);
			chatAdapter.notifyDataSetChanged();
			break;
		case R.id.delete:
			CustomDialog.Builder customBuilder=new CustomDialog.Builder(this);
			customBuilder.setTitle("选择的信息将被删除")
					.setMessage(null)
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Checked chats are keyed by createms. Each one is removed
									// from the database by createms, ttype and tid, and from
									// chatList.
									Map<Long, Chat> map = chatAdapter.checks;
									MsgP2PDao dao = new MsgP2PDao();
									for (Long createms : map.keySet()) {
										Chat chat = map.get(createms);
										dao.deleteP2P(chat.createms, chat.ttype, chat.tid);
										chatList.remove(chat);
									}
									chatAdapter.checks.clear();
									chatAdapter.notifyDataSetChanged();
									
									// After deletion, the conversation title is rebuilt from the
									// newest remaining message. If none remains, the title row is
									// deleted. Types not listed leave the title text unchanged.
									MsgP2P p2p=dao.getLastMsg(ttype, tid);
									MsgTitleDao mtdao=new MsgTitleDao();
									if(p2p!=null) {
										switch (p2p.msgtype) {
											case 1050625:
												mtdao.updTitleContent(ttype, tid, p2p.getMessage());
												BroadcastManager.huihuaReload();
												break;
											case 1050626:
												mtdao.updTitleContent(ttype,tid, "[图片]");
												BroadcastManager.huihuaReload();
												break;
											case 1052680:
												String content;
												// Bit value 4 of the flag picks the direction. A
												// flag of 5 gives 5&4=4 and "呼入", while a flag of 1
												// gives 0 and "呼出".
												if((p2p.getFlag()&4)==0) {
													content="呼出";	
												}else{
													content="呼入";
												}
												SubnumberDao sdao=new SubnumberDao();
												Subnumber subn=sdao.getSubByTel2(p2p.getNumberl());
												// The prefix depends on whether the number is found
												// in the subnumber table: found gives "内线", missing
												// gives "外线". For example, flag 6 with a known
												// subnumber yields "内线呼入".
												if(subn!=null) {
													content="内线"+content;
												}else{
													content="外线"+content;
												}
												
												mtdao.updTitleContent(ttype, tid, content);
												BroadcastManager.huihuaReload();
												break;
										}	
									}else{
										mtdao.delByTid(tid, ttype);
										BroadcastManager.huihuaReload();
									}
					                dialog.dismiss();
								}
							});
					customBuilder.create().show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A popup cannot be shown before the activity window is attached. This setup therefore
		// waits for the first focus change and opens the call window only when the ongoing call
		// belongs to this conversation.
		if (!callWindowCreated) {
// 创建窗口
			MtsmApplication mapp = (MtsmApplication) getApplicationContext();
			Calling calling = mapp.getCalling();
			if (calling != null) {
				calling_telin = calling.getCalling_telin();
				if (calling.getCalling_ttype() == ttype && calling.getCalling_tid().equals(tid)) {
					callWindowShow(UnifiedCorresponded.this);
					callWindow.showCallStatus(calling.getCStatus());
				}
			}
			callWindowCreated = true;
		}
	
	}
	@Override
	public void finish() {
		// Tells BroadcastManager that the chat screen is closing, then unregisters the receiver.
		// The try swallows the error if it was already unregistered.
		BroadcastManager.chatUIClose();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.finish();
	}
	/** 初始化数据列表 */
	private void initData() {
		//会话
		if (ttype == 1) {
			chatList.clear();
			List<MsgP2P> chats = new MsgP2PDao().getList(ttype, tid, 1);
			// 由于数据库查询出来的消息是倒序的,所以从最后往第一条取值
			for (int i = chats.size() - 1; i >= 0; i--) {
				MsgP2P p2p = chats.get(i);
				Chat chat = new Chat(p2p);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		} else if (ttype == 2) {
			chatList.clear();
			List<MsgP2P> chats = new MsgP2PDao().getList(ttype, tid, 1);
			// 由于数据库查询出来的消息是倒序的,所以从最后往第一条取值
			for (int i = chats.size() - 1; i >= 0; i--) {
				MsgP2P p2p = chats.get(i);
				Chat chat = new Chat(p2p);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		} else if (ttype == 8) {
			chatList.clear();
			List<MsgP2P> chats = new MsgP2PDao().getList(ttype, tid, 1);
			// 由于数据库查询出来的消息是倒序的,所以从最后往第一条取值
			for (int i = chats.size() - 1; i >= 0; i--) {
				MsgP2P p2p = chats.get(i);
				Chat chat = new Chat(p2p);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	

	/** 初始化控件 */
	private void initView() {
		// Builds chatList and chatAdapter here, which initData and onCreate's scroll depend on.
		net_state = (LinearLayout) findViewById(R.id.net_state);
		net_state.setVisibility(View.GONE);
		server_state = (LinearLayout) findViewById(R.id.server_state);
		server_state.setVisibility(View.GONE);

		edit = (TextView) findViewById(R.id.edit);
		cancel = (TextView) findViewById(R.id.cancel);
		edit.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.GONE);
		findViewById(R.id.meeting_top_user).setVisibility(View.GONE);
		edit.setOnClickListener(this);
		cancel.setOnClickListener(this);

		delete = (ImageButton) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		delete_panel = (LinearLayout) findViewById(R.id.delete_panel);
		ContactDao cdao=new ContactDao();
		chatList = new ArrayList<Chat>();
		msgListView = (MsgListView) findViewById(R.id.chatting_history_lv);
		chatFooter = (ChatFooter1) findViewById(R.id.nav_footer);
		chatAdapter = new ChatAdapter(mcontext, chatList);
		msgListView.setAdapter(chatAdapter);
		TextView nametv=(TextView) findViewById(R.id.name);
		String name2;
		// The header name comes from the contact table for 1 and from the phone book for 2,
		// falling back to the raw number. Any other type shows tid itself.
		switch (ttype) {
			case 1:
				String name=cdao.getNameByPid(Integer.parseInt(tid));
				nametv.setText(name);			
			break;
			case 2:
				name2= PhoneContactsDao.getContactNameByPhoneNumber(mcontext, tid);
				// 如果地址簿为空,用电话号码代替名字
				if(name2!=null){
					nametv.setText(name2);
				}else{
					nametv.setText(tid);
				}
			break;
			default:
				nametv.setText(tid);
				break;
		}
		findViewById(R.id.nav_title).setOnClickListener(this);
		chatFooter.setChatFooter1ClickListener(new ChatFooter1ClickListener() {
			@Override
			public void talkBtnOnClickListener(MotionEvent event) {
			}

			@Override
			public void showBtnOnClickListener() {
				if (msg_type_chooser.getVisibility() == View.GONE) {
					msg_type_chooser.setVisibility(View.VISIBLE);
				} else {
					msg_type_chooser.setVisibility(View.GONE);
				}
			}

			@Override
			public void sendBtnOnClickListener(String content) {
				sendMsg();
				msg_type_chooser.setVisibility(View.GONE);
			}

			@Override
			public void faceBtnOnClickListener() {
				// Hides the keyboard and blocks the main thread for 80 ms before showing the face
				// panel.
				imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void editTextOnClickListener() {
			}

			@Override
			public void phoneBtnOnClickListener() {
			}
		});

		// Copies the face codes into a list so getGridView can index them by position.
		Set<String> keySet = MtsmApplication.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		msgListView.setOnTouchListener(this);
		// Loading on pull-up is off; only pull-down refresh runs, and it prepends older history
		// through XListViewListener.
		msgListView.setPullLoadEnable(false);
		msgListView.setXListViewListener(new XListViewListener());
		msgListView.setAdapter(chatAdapter);
		msgListView.setSelection(chatAdapter.getCount() - 1);
		// initFacePage uses these two views, so they must be found before it runs.
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		// Routes touches on the input field to onTouch.
		chatFooter.chatting_content_et.setOnTouchListener(this);
	}

	/**
	 * 初始化聊天模式选择控件
	 */
	private void initChatTypeChooser() {
		msg_type_chooser = (RelativeLayout) findViewById(R.id.msg_type_chooser);
		msg_type_chooser.setVisibility(View.GONE);
		mode_pic_btn = (ImageButton) findViewById(R.id.add_pic_btn);
		listener = new ModeOnClickListener();
		mode_pic_btn.setOnClickListener(listener);
	}

	/** 发送消息 */
	private void sendMsg() {
		String msg = chatFooter.getText().toString();
		if (msg.trim().equals("")) {
			return;
		}
		Chat chat = new Chat();
		chat.ttype = ttype;
		chat.tid = tid;
		chat.text = msg;
		chat.isLocal = false;
		chat.chat_type = 1050625;
		// Timestamp text has the form year-month-day hour:minute:second.
		chat.stime = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss",
				Calendar.getInstance().getTime());
		chatList.add(chat);
		MsgP2P p2p = MsgP2P.p2pMsg(tid, msg);
		// kept under this chat's ttype (p2pMsg gives 1), so a phone chat finds it again
		p2p.setTtype(ttype);
		MsgP2PDao dao = new MsgP2PDao();
		dao.saveOrUpdate(p2p);
		// The title row carries the message type, time and text, a creation time of now and order
		// type "-1".
		MsgTitle newTitle = new MsgTitle();
		newTitle.setTtype(ttype);
		newTitle.setTid(tid);
		newTitle.setMid(-1);//没有消息ID
		newTitle.setType(p2p.getMsgtype());
		newTitle.setUpdatetime(p2p.getStime());
		newTitle.setRemark(msg);
		newTitle.setCreatems(System.currentTimeMillis());
		newTitle.setOrderType("-1");
		PersonDao personDao = new PersonDao();
		String personNameByPid = personDao.getPersonNameByPid(
				newTitle.getTid());
		Person p = new Person();
		p.setName(personNameByPid);
		// The parse sits in a try, so a tid that is not a number leaves the person's id unset
		// instead of aborting the send.
		try {
			p.setId(Integer.parseInt(newTitle.getTid()));
		} catch (Exception e) {
		}
		newTitle.pserson=p;
		// Hands the built title to AddressUpdataUtils, then asks the conversation list to reload.
		AddressUpdataUtils.updateMsgTitle(newTitle);
		BroadcastManager.huihuaReload();
		
		chatAdapter.notifyDataSetChanged();
		chatFooter.setText("");
		ContactDao cdao=new ContactDao();
		// only a person (ttype 1) has a pid for tid; a phone chat's tid is the number itself
		String fjh = ttype == 1 ? cdao.getFjhByPid(Integer.parseInt(tid)) : tid;
		Receiver.sendSipMsg(fjh, msg);
		msgListView.setSelection(msgListView.getBottom());
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);

	}

	/** 注册广播 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// 消息
				if (action.equals("MSG_P2P")) {
					MsgP2P p2p = (MsgP2P) intent.getExtras().getSerializable("msg");
						// Only messages whose ttype and tid both match this screen are shown. For
						// example, a message for tid "15" on the screen for tid "12" is ignored.
						if (p2p.getTtype() == ttype && p2p.getTid().equals(tid)) {
							Chat chat = new Chat(p2p);
							chatList.add(chat);
							chatAdapter.notifyDataSetChanged();
							msgListView.setSelection(chatAdapter.getCount() - 1);
						}
				} 
				else if (action.equals("P2P_CALL_IN")){
					callWindowShow(UnifiedCorresponded.this);
				}else if (action.equals("STOP_UI_CHAT_CALLING")) {
					call_mark.setVisibility(View.GONE);
					if (callWindow != null) {
						callWindow.dismiss();
					}
				} else if (action.equals("PALY_RECORD_START")) {
						chatAdapter.notifyDataSetChanged();
				} else if (action.equals("PALY_RECORD_STOP")) {
						chatAdapter.notifyDataSetChanged();
				} else if (action.equals("CHAT_UI_LOAD")) {
					chatAdapter.notifyDataSetChanged();
				}
				else if (action.equals("VOIP_CALL_ANSWER")){
						// An answered call sets status 3 both on the shared call and in the popup.
						// An invite sets status 1 in the popup only.
						if(callWindow != null){
							Calling call = mApp.getCalling();
							call.setCStatus(3);
							callWindow.showCallStatus(3);
						}
				}else if ( action.equals("RECV_CALL_INVITE")) {
						if(callWindow != null){
							callWindow.showCallStatus(1);
						}
				}else if (action.equals("STATE_NET_DISCONNECT")) {
					net_state.setVisibility(View.VISIBLE);
				} else if (action.equals("STATE_NET_CONNECT")) {
					net_state.setVisibility(View.GONE);
				} else if (action.equals("STATE_SERVER_DISCONNECT")) {
					server_state.setVisibility(View.VISIBLE);
				} else if (action.equals("STATE_SERVER_CONNECT")) {
					server_state.setVisibility(View.GONE);
				} 
			}
		};
		// Lists the actions the receiver is registered for; onReceive only reacts to actions
		// matched here.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MSG_P2P");
		myIntentFilter.addAction("P2P_CALL_IN");
		myIntentFilter.addAction("STOP_UI_CHAT_CALLING");
		myIntentFilter.addAction("PALY_RECORD_START");
		myIntentFilter.addAction("PALY_RECORD_STOP");
		myIntentFilter.addAction("VOIP_CALL_ANSWER");
		myIntentFilter.addAction("RECV_CALL_INVITE");
		myIntentFilter.addAction("STATE_NET_CONNECT");
		myIntentFilter.addAction("STATE_NET_DISCONNECT");
		myIntentFilter.addAction("STATE_SERVER_CONNECT");
		myIntentFilter.addAction("STATE_SERVER_DISCONNECT");
		registerReceiver(receiver, myIntentFilter);
	}

	/**
	 * Ignores the selected item and just redraws the list.
	 */
	public void UpdateList(final int selectedItem) {
		chatAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Builds the popup and all its button handlers only once. Every call then refreshes it from
	 * the application's current call and shows it, and when there is no call nothing is shown.
	 */
	private void callWindowShow(Activity ui) {
		if (callWindow == null) {
			call_mark.setVisibility(View.GONE);
			callWindow = new CallingPopupWindow(ui, null);
			// Shows the contact name when one is found for the number, otherwise the number
			// itself.
			String telname = ContactUtil.getNameByTelno(calling_telin);
			if (telname == null || telname.isEmpty() ){
				telname = calling_telin;
			}
			callWindow.telname.setText(telname);
			callWindow.telnumber = calling_telin;
			Tools.face(mcontext,callWindow.face,ttype,tid);
			// When the popup closes while the call still belongs to this conversation, the bar
			// stays visible so the popup can be reopened.
			callWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					MtsmApplication mapp = (MtsmApplication) getApplicationContext();
					Calling calling = mapp.getCalling();
					if (calling != null && calling.getCalling_ttype() == ttype && calling.getCalling_tid().equals(tid)) {
						call_mark.setVisibility(View.VISIBLE);
					} else {
						call_mark.setVisibility(View.GONE);
					}
				}
			});
			// Hide only dismisses the popup. The call continues, and the dismiss listener shows
			// the bar.
			callWindow.hide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callWindow.dismiss();
				}
			});
			// Opens the contact selector; onActivityResult transfers the call to the first number
			// picked.
			callWindow.btn_voiptran.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 Intent intent = new Intent(mcontext, SelectorUI2.class);
				 startActivityForResult(intent, SELECT_CONTENT);
			 	}
			});
			callWindow.mic_speak.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 try{
						 if ( Receiver.curcall_type ==  2)
						 {
							Receiver.engine(mcontext).speaker(RtpStreamReceiver.speakermode == 0 ? 2 : 0);
							if (RtpStreamReceiver.speakermode == 0){
								callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_chk);
							}else{
								callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_nor);
							}
						 }else if ( Receiver.curcall_type ==  3)
						 {
							 AudioManager am = (AudioManager)mcontext.getSystemService(Activity.AUDIO_SERVICE);
						     if(isMicSpeakmode ){
						     	am.setSpeakerphoneOn(false);
						     	callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_nor);
						     }else {
						     	am.setSpeakerphoneOn(true);
						     	callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_chk);
						     }
							 // Flips only after the audio change is applied, so true means the
							 // speakerphone is on.
							 isMicSpeakmode=isMicSpeakmode?false:true;
						 }
					 }catch(Exception e)
					 {
						 e.printStackTrace();
					 }
				 }
			 	});
			callWindow.ivpnmute.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 try {
						 Receiver.engine(mcontext).togglemute();
		
						 AudioManager am = (AudioManager)mcontext.getSystemService(Activity.AUDIO_SERVICE);
					 	 if(isMutemode){
							 am.setMicrophoneMute(false);
							 callWindow.ivpnmute.setBackgroundResource(R.drawable.ivpnmute_nor);
						 }else{
							 am.setMicrophoneMute(true);
							 callWindow.ivpnmute.setBackgroundResource(R.drawable.ivpnmute_chk);
						 }
						 isMutemode =  isMutemode?false:true;
					 }catch(Exception e)
					 {
						e.printStackTrace();
					 }
				 }
			 	});
			callWindow.stop_talk.setOnClickListener(new View.OnClickListener() {
		
				 @Override
				 public void onClick(View v) {
					 try {
						 MobilePhoneUtils.endCall(mcontext);
						Receiver.stopRingtone();
						Receiver.endcall();
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(mApp!=null){
							mApp.setCalling(null);
						}
						if(call_mark!=null){
							call_mark.setVisibility(View.GONE);
						}
						if(callWindow!=null){
							callWindow.dismiss();
						}
					}
				 }
			 	});
			callWindow.btn_keybd.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Type 2 calls use the popup's own keypad; any other type opens the system
					 // dialer with an empty number.
					 if ( Receiver.curcall_type ==  2)
					 {
						 callWindow.showKeyBoard();
					 }else{
						 Intent intent =new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"));
						 startActivity(intent);
					 }
				}
				 });
			callWindow.btn_norcall.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					SubnumberDao subDao = new SubnumberDao();
					// Looks up the user's own number in the subnumber table. A match whose dntype
					// is neither 1 nor 32 is refused. No match, or dntype 1 or 32, goes on to the
					// confirmation: dntype 32 proceeds, while dntype 4 is refused.
					Subnumber  callersub=subDao.getSubByTel2(MtsmApplication.getInstance().getSpUtil().getMbNumber());
					if ( callersub != null && (callersub.getDntype() != 1 && callersub.getDntype() != 32))
					{
						new AlertDialog.Builder(UnifiedCorresponded.this).setMessage(R.string.noivpncall)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
			
							}).show();
					}else{
						new AlertDialog.Builder(UnifiedCorresponded.this).setMessage(R.string.askivpncall)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// An empty number does nothing. Otherwise the current call is
									// ended before startivpncall dials the same number, and the
									// popup closes.
									String strdn = callWindow.telnumber;
									if(!strdn.isEmpty())
									{
										try {
											MobilePhoneUtils.endCall(mcontext);
											Receiver.stopRingtone();
											Receiver.endcall();
										} catch (RemoteException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}finally{
											mApp.setCalling(null);
											Receiver.startivpncall(strdn);
											call_mark.setVisibility(View.GONE);
											callWindow.dismiss();
										}
									}
								}
			
							}).setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {	
					
								}
							}).show();
							}
					}
				});
			       
			callWindow.btn_mulcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] conf;
					String szMsg;
					short sLocSeq=0;
					short sRmtSeq=0;
					SharePreferenceUtil mSpUtil =MtsmApplication.getInstance().getSpUtil();
					if (Receiver.curcall_type != 3)
					{
						Toast.makeText(UnifiedCorresponded.this,"只有在IVPN呼叫时该功能才有作用！",Toast.LENGTH_LONG).show();
					}
					else
					{
						//获取用户:号码,设置M1->B2
						String mbNumber=mSpUtil.getMbNumber();
						mbNumber += ",";
						mbNumber += callWindow.telnumber;
						IFacade service = new FacadeImpl();
						conf = service.AddConfHasCallid("MulConf", mbNumber, false, Receiver.serverivpncallid);
						// conf[1] greater than zero is taken as the new conference id. It is put
						// into the message sent to "BKSvr" and passed to MulCallActivity, whose
						// result comes back as MUL_CALL_ACTIVITY.
						if(conf[1]<=0){
							Toast.makeText(UnifiedCorresponded.this,"多方电话发起失败,请重试！",Toast.LENGTH_LONG).show();
						}else{
							YQSipMsg sipmsg = new YQSipMsg(sLocSeq, sRmtSeq,Integer.parseInt(mSpUtil.getCorpId()),2080,conf[1],0,"");
							// YQBinToText writes the message as text into a buffer of 556 chars,
							// and the whole buffer becomes the string that is sent.
							char[] szText=new char[556];
							sipmsg.YQBinToText(szText,556);
							szMsg = String.valueOf(szText);
							Receiver.sendSipMsg("BKSvr",szMsg);
							Bundle bundle = new Bundle();
						    bundle.putString("hm", callWindow.telnumber);
						    bundle.putInt("confid", conf[1]);
						    Intent intent = new Intent(mcontext, MulCallActivity.class);
						    intent.putExtras(bundle);
						    startActivityForResult(intent, MUL_CALL_ACTIVITY);
						}
					}
				}
			});
		}

		// Runs on every call, so a reused popup is refreshed. The keypad text is cleared, the
		// speaker icon is reset to off, the status is shown and the elapsed time is hidden (8 is
		// View.GONE).
		Calling calling = mApp.getCalling();
		System.out.println("calling is null ? "+(calling==null));
		if (calling != null) {
			String teldn = calling.getCalling_telin();
			String telname = ContactUtil.getNameByTelno(calling.getCalling_telin());
			if (telname == null || telname.isEmpty()){
				telname = calling.getCalling_telin();
			}
			callWindow.telname.setText(telname);
			callWindow.telnumber = teldn;

			callWindow.edt_dtmf.setText("");
			callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_nor);
			callWindow.showCallStatus(calling.getCStatus());

			callWindow.mElapsedTime.setVisibility(8);
			call_mark.setVisibility(View.VISIBLE);
			callWindow.showAtLocation(base_ll, Gravity.CENTER, 24, 36);
		}

	}
	private void showImageDialog() {
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(new String[] { "选择本地图片", "拍照" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*");
							// 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Tools.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										FileProvider.getUriForFile(UnifiedCorresponded.this, Tools.FILE_PROVIDER, new File(cameraTempPath())));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	
	/**
	 * Consumes move events so the face grid never scrolls, while taps still reach it.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Builds one page of faces for page index i: eight columns, transparent selector and
	 * background.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(8);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position -1 deletes before the cursor. substring runs from one before the cursor
				// to the end, so it equals "]" only when the cursor is at the end after a "]". In
				// that case everything from the last "[" is removed: in "hi[smile]" with the
				// cursor at 9, positions 2 to 9 are deleted, leaving "hi". Otherwise one char is
				// removed.
				if (position == -1) {
					// 删除光标前的表情或字符
					int selection = chatFooter.chatting_content_et.getSelectionStart();
					String text = chatFooter.chatting_content_et.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection -1);
						if ("]".equals(text2) ) {
							int start = text.lastIndexOf("[");
							int end = selection;
							chatFooter.chatting_content_et.getText().delete(start, end);
						} else {
							chatFooter.chatting_content_et.getText().delete(selection - 1,selection); 
						}
					}
				} else {
					// Maps the tapped page and cell to a face index; page 1, position 3 gives NUM
					// + 3. The same index reads both the resource id and the face code.
					int count = currentPage * mApp.NUM + position;
					Bitmap bitmap = BitmapFactory.decodeResource(
							UnifiedCorresponded.this.getResources(),
							(Integer) MtsmApplication.getInstance().getFaceMap()
									.values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行合成操作
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(
								UnifiedCorresponded.this, newBitmap);
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the code from "[" through "]", and the result is
						// appended at the end of the text, not at the cursor.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						chatFooter.chatting_content_et.append(spannableString);
					} else {
						// When no bitmap decodes, the code is inserted as plain text at the
						// cursor, and the cursor moves past it.
						String ori = chatFooter.chatting_content_et.getText().toString();
						int index = chatFooter.chatting_content_et.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						chatFooter.chatting_content_et.setText(stringBuilder.toString());
						chatFooter.chatting_content_et.setSelection(index + keys.get(count).length());
					}
				}
			}
		});
		return gv;
	}
	
	/**
	 * Holds one effect, the one initFacePage applies.
	 */
	private JazzyViewPager.TransitionEffect[] mEffects = { JazzyViewPager.TransitionEffect.Standard }; 
	/**
	 * 更换图片的索引
	 */
	private int currentPage = 0;
	/**
	 * 装着GridView的JazzyViewPager
	 */
	private JazzyViewPager faceViewPager=null;
	private ModeOnClickListener listener;
	/**
	 * Handles only the add-picture button: it opens the picture dialog and hides the chooser.
	 */
	private class ModeOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_pic_btn:
				// 弹出选择图片对话框
				showImageDialog();
				msg_type_chooser.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Builds two face pages. Page changes reported through the indicator update currentPage, which
	 * getGridView needs to map a cell to the right face.
	 */
	private void initFacePage() {
		final List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(mEffects[0]);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		// The face panel stays hidden until the footer's face button shows it.
		faceLinearLayout.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	/**
	 * Runs off the main thread. It compresses the picture into the chat image folder under a new
	 * name, stores the message and title, posts the chat to the handler and then uploads the file.
	 * A missing source file makes it return without doing anything.
	 */
	private class UploadChatImg implements Runnable {

		String img_path;
		UploadChatImg(String path) {
			img_path = path;
		}

		@Override
		public void run() {
			if (!new File(img_path).exists()) {
				return;
			}
			ContactDao cdao=new ContactDao();
			// only a person (ttype 1) has a pid for tid; a phone chat's picture has no app user to receive it
			String userid= ttype == 1 ? cdao.getUseridByPid(Integer.parseInt(tid)) : null;
			String msg, savePath, saveName;
			long time = System.currentTimeMillis();
			// The saved file's name is the current millisecond count as text, and the same name is
			// the message text instead of a full path.
			saveName = time+"";
			savePath = Tools.chatImgFolder() + saveName;
			// 压缩图片并保存
			Utils.compressionFile(img_path, savePath);
			msg=saveName;
			Chat chat = new Chat();
			chat.ttype = ttype;
			chat.tid = tid;
			chat.text = msg;
			chat.isLocal = false;
			chat.chat_type = 1050626;
			chat.stime = DateUtil.nowDateTime();
			MsgP2P p2p = MsgP2P.p2pMsg(tid, 1050626, msg);
			// kept under this chat's ttype (p2pMsg gives 1), as sendText keeps a text
			p2p.setTtype(ttype);
			MsgP2PDao dao = new MsgP2PDao();
			dao.saveOrUpdate(p2p);
			com.ixrera.mts.mobile.persistence.model.MsgTitle newTitle = new com.ixrera.mts.mobile.persistence.model.MsgTitle();
			newTitle.setTtype(ttype);
			newTitle.setTid(tid);
			newTitle.setMid(-1);//没有消息ID
			newTitle.setType(p2p.getMsgtype());
			newTitle.setUpdatetime(p2p.getStime());
			newTitle.setRemark("[图片]");
			MsgTitleDao mtdao=new MsgTitleDao();
			// Keeps the existing title's creation time when there is one. The old rows are deleted
			// before saving, so the replaced title holds the new picture.
			com.ixrera.mts.mobile.persistence.model.MsgTitle oldTitle=mtdao.getTitle(newTitle.getTtype(),newTitle.getTid());
			newTitle.setCreatems(oldTitle==null?System.currentTimeMillis():oldTitle.getCreatems());
			mtdao.delByTid(newTitle.getTid(), newTitle.getTtype());
			mtdao.saveOrUpdate(newTitle);
			// chatList and the adapter belong to the main thread, so the chat is passed there
			// instead of being added here.
			handler.obtainMessage(IMG_CHAT_SUCC, chat).sendToTarget();
			// 上传到服务器
			Tools.uploadChatImage(ttype, tid, savePath, userid);
		}

	}

	private String cameraTempPath() {
		return Tools.tempFolder() + TEMP_IMAGE_NAME;
	}
	
	/**
	 * 消息listView的滑动监听器
	 */
	private class XListViewListener implements IXListViewListener {
		
		/**
		 * Pull-down loads messages older than the current first chat, found by its createms. Each
		 * one is inserted at index 0, so a batch given newest first ends up oldest first at the
		 * top. Selecting the last inserted row keeps the view near where the user was.
		 */
		@Override
		public void onRefresh() {
		    MsgP2PDao dao = new MsgP2PDao();
			if(chatList.size()>0) {
				Chat chat0=chatList.get(0);
			    List<MsgP2P> list = dao.getMoreList(ttype, tid,chat0.createms);
			    for (MsgP2P p2p : list) {
					Chat c = new Chat(p2p);
					chatList.add(0,c);
				}
			    chatAdapter.notifyDataSetChanged();
			    msgListView.setSelection(list.size()-1);
			}else{
				// With an empty list, the first page is loaded in the same way.
				List<MsgP2P> list = dao.getList(ttype, tid,1);
			    for (MsgP2P p2p : list) {
					Chat c = new Chat(p2p);
					chatList.add(0,c);
				}
			    chatAdapter.notifyDataSetChanged();
			    msgListView.setSelection(list.size()-1);
			}
			
		}
		
		/**
		 * Stays empty because loading on pull-up is turned off in initView.
		 */
		@Override
		public void onLoadMore() {
			
		}
	}
	@Override
	protected void onResume() {
		// Records this conversation's ttype and tid as the message tag in the application while
		// the screen is resumed; onPause clears it.
		MtsmApplication.getInstance().setMessageTag(ttype, tid);
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		MtsmApplication.getInstance().clearMessageTag();
		super.onPause();
	};
}
