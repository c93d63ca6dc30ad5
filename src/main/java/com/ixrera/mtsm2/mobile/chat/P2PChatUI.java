/*
 * Runs one conversation screen, picked by the ttype and tid extras, that lists stored messages,
 * sends text and picture messages, and overlays controls for an ongoing call. onCreate reads the
 * conversation key and the user's ids, registers a broadcast receiver, builds the views, loads
 * history from MsgP2PDao and sets up the picture chooser and face pages. A sent text is saved as a
 * MsgP2P, recorded in the conversation's title row, announced through
 * BroadcastManager.huihuaReload and sent with Receiver.sendSipMsg. Pictures are compressed and
 * saved on a worker thread that hands the new Chat back through the main-thread handler. chatList
 * is shared by the adapter, the receiver, the handler and pull-to-refresh, and each of them
 * mutates it only on the main thread.
 */
package com.ixrera.mtsm2.mobile.chat;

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
import android.os.Build;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mts.xlistview.MsgListView;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.app.Calling;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.obvelia.media.RtpStreamReceiver;
import org.obvelia.mtsm.phone.MobilePhoneUtils;
import org.obvelia.mtsm.ui.CirclePageIndicator;
import org.obvelia.mtsm.ui.InstantAutoCompleteTextView;
import org.obvelia.mtsm.ui.JazzyViewPager;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.MulCallActivity;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.YQSipMsg;

public class P2PChatUI extends MyActivity implements View.OnTouchListener,
		View.OnClickListener {
	private Logger log = Logger.getLogger(getClass().getName());
	private MsgListView msgListView;
	private ChatAdapter chatAdapter;
	/**
	 * Backing list of chatAdapter: new messages are appended at the end, and older ones from
	 * pull-to-refresh are inserted at index 0.
	 */
	private ArrayList<Chat> chatList;
	private String userid;
	private String corpid;
	/**
	 * ttype and tid together identify the conversation; incoming broadcasts, the call popup and
	 * every DAO query are filtered by this pair.
	 */
	private int ttype;
	/**
	 * Several paths call Integer.parseInt on tid (the ttype 1 title, sendMsg, UploadChatImg), so
	 * those paths need a numeric tid.
	 */
	private String tid;

	private LinearLayout delete_panel;

	private TextView edit;
	private TextView cancel;
	private ImageButton delete;

	/**
	 * Speaker and mute states for the call popup's buttons; each starts false and flips on every
	 * press.
	 */
	boolean isMicSpeakmode = false;
	boolean isMutemode = false;

	private MtsmApplication mApp;
	private Context mcontext;
	private CallingPopupWindow callWindow;
	private LinearLayout cover_ll;
	private LinearLayout base_ll;
	private LinearLayout call_mark;
	/**
	 * Number of the active call, copied in onWindowFocusChanged and used for the popup's name and
	 * number when it is first built.
	 */
	private String calling_telin;
	private LinearLayout net_state;
	private LinearLayout server_state;

	private WindowManager.LayoutParams params;
	private BroadcastReceiver receiver;

	/**
	 * Request codes for startActivityForResult, kept distinct because onActivityResult dispatches
	 * on them; MUL_CALL_ACTIVITY below is used the same way.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int SELECT_CONTENT = 3;
	/**
	 * The camera writes to this one name in the temp folder, so each new photo replaces the
	 * previous one.
	 */
	private static final String TEMP_IMAGE_NAME = "camera_chattemp.jpg";

	private Handler handler;
	/**
	 * Message codes for handler; IMG_CHAT_SUCC carries the new Chat in msg.obj.
	 */
	private final int IMG_CHAT_SUCC = 101;
	private final int MUL_CALL_ACTIVITY = 105;
	private final int STOPPLAY_ANDFINISH = 106;

	/**
	 * One-shot number to dial, taken from the launching intent and consumed in onStart.
	 */
	private String orderToCallTel = null;
	/**
	 * Makes onWindowFocusChanged check for a matching call only on the first focus change of this
	 * instance.
	 */
	private boolean callWindowCreated;
	public static P2PChatUI instance;

	private ChatFooter1 chatFooter;
	private LinearLayout faceLinearLayout;
	private JazzyViewPager faceViewPager;
	private AlertDialog smileyDialog;
	public InstantAutoCompleteTextView transferText;
	private InputMethodManager imm;
	/**
	 * Face keys in the face map's iteration order; getGridView indexes this list and the map's
	 * values with the same number, which lines up only while the map keeps the same iteration
	 * order.
	 */
	private List<String> keys;
	/**
	 * Page the face pager shows, updated by the indicator listener and used to turn a grid
	 * position into a face index.
	 */
	private int currentPage = 0;
	private RelativeLayout msg_type_chooser;
	private ImageButton mode_pic_btn;
	private boolean isFaceShow = false;
	private ModeOnClickListener listener;
	private String mSendMsg = "";

	private LinearLayout volumn_panel;

	private JazzyViewPager.TransitionEffect[] mEffects = {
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
			JazzyViewPager.TransitionEffect.Accordion };

	/**
	 * Order matters here: handler must exist before any upload can post to it, and the
	 * conversation key must be read before registerReceiver, initView and initData, which all
	 * filter on ttype and tid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mcontext = this;
		// Created on the main thread, so handleMessage runs there and may touch chatList and views
		// even when the message is sent from UploadChatImg's worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Finishes a picture send: the Chat built off the main thread is appended here,
				// the conversation list is told to reload and the chooser panel is closed.
				case IMG_CHAT_SUCC:
					log.info("update imgae OK " + System.currentTimeMillis());
					chatList.add((Chat) msg.obj);
					BroadcastManager.huihuaReload();
					chatAdapter.notifyDataSetChanged();
					msg_type_chooser.setVisibility(View.GONE);
					break;
				// Reached from the back-key confirmation: stops the playing record, ends the call
				// through Receiver, clears the app's playing record and closes the screen.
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
		mApp = (MtsmApplication) getApplicationContext();
		setContentView(R.layout.sl_chattinglayout);
		base_ll = (LinearLayout) findViewById(R.id.base_ll);
		cover_ll = (LinearLayout) findViewById(R.id.cover_ll);
		call_mark = (LinearLayout) findViewById(R.id.call_mark);
		// call_mark is the bar shown after the call popup is dismissed while the call belongs to
		// this conversation; tapping it hides the bar and reopens the popup.
		call_mark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call_mark.setVisibility(View.GONE);
				callWindow.showAtLocation(base_ll, Gravity.CENTER, -100, -100);
			}
		});
		call_mark.setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		this.corpid = mSpUtil.getCorpId();
		this.userid = mSpUtil.getUserId();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt gives 0 when the extra is missing, a value none of the ttype branches
		// below handle.
		ttype = bundle.getInt("ttype");
		tid = bundle.getString("tid");
		if (bundle.containsKey("orderToCallTel"))
			orderToCallTel = bundle.getString("orderToCallTel");
		// The receiver is registered before the views exist, which is safe because broadcasts are
		// delivered on the main thread and so can only arrive after onCreate returns.
		registerReceiver();
		// initView creates chatList and chatAdapter, which initData fills, and faceViewPager,
		// which initFacePage configures; initChatTypeChooser must run before any touch or upload
		// hides msg_type_chooser.
		initView();
		initData();
		initChatTypeChooser();
		initFacePage();
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed because finish() already unregisters the receiver, and
		// unregistering a receiver twice throws IllegalArgumentException.
		try {
			if (receiver.isOrderedBroadcast())
				unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Dials the number passed in the launching intent once; clearing it stops a later onStart
		// from dialling again.
		if (orderToCallTel != null) {
			Tools.call(mcontext, orderToCallTel);
			orderToCallTel = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back is intercepted while a record plays (a confirmation whose OK posts STOPPLAY_ANDFINISH)
	 * or while a call is active (a toast, and the key is consumed); otherwise the default handling
	 * closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercept = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mApp.getPlayingRecord() != null
					|| mApp.getCalling() != null) {
				if (mApp.getPlayingRecord() != null) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(
							this);
					customBuilder
							.setTitle("您确定要停止播放录音并退出当前界面么")
							.setMessage(null)
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											handler.sendEmptyMessage(STOPPLAY_ANDFINISH);
										}
									});

					CustomDialog mDialog = customBuilder.create();
					mDialog.show();
					return true;
				} else if (mApp.getCalling() != null) {
					Toast.makeText(mcontext, "正在通话", Toast.LENGTH_LONG).show();
					return true;
				}
			}
			break;
		}
		intercept = super.onKeyDown(keyCode, event);
		return intercept;
	}

	/**
	 * Only non-cancelled results are handled; a cancelled gallery, camera, selector or multi-call
	 * result does nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The picked URI is turned into a file path; the upload runs on a new thread
				// because it compresses the file and writes to the database.
				String img_path = Tools.pickedImagePath(this, data.getData());
				if (img_path != null)
					new Thread(new UploadChatImg(img_path)).start();
				else
					Toast.makeText(this, "无法读取该图片", Toast.LENGTH_LONG).show();
				break;
			// The camera wrote its photo to cameraTempPath through the FileProvider URI set in
			// showImageDialog, so that same path is uploaded.
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					String path = cameraTempPath();
					new Thread(new UploadChatImg(path)).start();
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case SELECT_CONTENT:
				ArrayList<CharSequence> al = data
						.getCharSequenceArrayListExtra("datas");
				// Only the first selected contact is used; its number is handed to
				// Receiver.transfer to move the active call.
				if (al.size() > 0) {
					ContactSelectorResult csr = (ContactSelectorResult) al.get(0);
					Receiver.transfer(csr.getTel());
				}
				break;
			// When the multi-party call screen returns a result, the original call is ended and
			// the popup and call bar are hidden.
			case MUL_CALL_ACTIVITY:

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
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returning false lets the list and the input box still handle the touch for scrolling and
	 * cursor placement.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		// Touching the history closes the face panel, the chooser and the keyboard, and puts the
		// "+" button back in place of send.
		case R.id.chatting_history_lv:
			faceLinearLayout.setVisibility(View.GONE);
			msg_type_chooser.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(
					chatFooter.chatting_content_et.getWindowToken(), 0);
			chatFooter.sendBtn.setVisibility(View.GONE);
			chatFooter.showBtn.setVisibility(View.VISIBLE);
			break;
		// Touching the input box opens the keyboard and shows the send button in place of "+".
		case R.id.chatting_content_et:
			imm.showSoftInput(chatFooter.chatting_content_et, 0);
			chatFooter.showBtn.setVisibility(View.GONE);
			chatFooter.sendBtn.setVisibility(View.VISIBLE);
			faceLinearLayout.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Mirrors onKeyDown for the on-screen back button, except that after stopping playback the
		// screen closes only when no call is active.
		case R.id.back:
			if (mApp.getPlayingRecord() != null) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						this);
				customBuilder
						.setTitle("您确定要停止播放录音并退出当前界面么")
						.setMessage(null)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										mApp.getPlayingRecord().setStart(false);
										chatAdapter.notifyDataSetChanged();
										Receiver.endcall();
										mApp.setPlayingRecord(null);
										if (mApp.getCalling() == null)
											finish();
										else
											Toast.makeText(mcontext, "正在通话",
													Toast.LENGTH_LONG).show();
									}
								});

				CustomDialog mDialog = customBuilder.create();
				mDialog.show();
			} else if (mApp.getCalling() == null) {
				finish();
			} else {
				Toast.makeText(mcontext, "正在通话", Toast.LENGTH_LONG).show();
			}
			break;
		// Enters selection mode: the adapter shows checkboxes and the footer is replaced by the
		// delete panel.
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
		case R.id.cancel:
			edit.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			// Leaving selection mode drops all checked items; the footer is shown again only for
			// ttype 1.
			chatAdapter.checks.clear();
			chatAdapter.showCheckBox = false;
			if (ttype == 1)
				chatFooter.setVisibility(View.VISIBLE);
			delete_panel.setVisibility(View.GONE);
			chatAdapter.notifyDataSetChanged();
			break;
		// Deletes every checked message after confirmation, then rebuilds the conversation title
		// from whatever message is now last.
		case R.id.delete:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle("选择的信息将被删除")
					.setMessage(null)
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Map<Long, Chat> map = chatAdapter.checks;
									MsgP2PDao dao = new MsgP2PDao();
									// chatAdapter.checks is keyed by createms; each checked Chat
									// is removed from the database by createms, ttype and tid and
									// from chatList.
									for (long createms : map.keySet()) {
										Chat chat = map.get(createms);
										dao.deleteP2P(chat.createms, chat.ttype,
												chat.tid);
										chatList.remove(chat);
									}
									chatAdapter.checks.clear();
									chatAdapter.notifyDataSetChanged();
									// The title preview follows the newest remaining message: the
									// text for type 1050625, "[图片]" for 1050626 (the types sendMsg
									// and UploadChatImg store) and a call label for 1052680; any
									// other type leaves the title as it was.
									MsgP2P p2p = dao.getLastMsg(ttype, tid);
									MsgTitleDao mtdao = new MsgTitleDao();
									if (p2p != null) {
										switch (p2p.msgtype) {
										case 1050625:
											mtdao.updTitleContent(ttype, tid,
													p2p.getMessage());
											BroadcastManager.huihuaReload();
											break;
										case 1050626:
											mtdao.updTitleContent(ttype, tid,
													"[图片]");
											BroadcastManager.huihuaReload();
											break;
										case 1052680:
											String content;
											// Label example: flag 0x5 has bit 0x4 set, giving 呼入;
											// when the number matches a Subnumber the label
											// becomes 内线呼入, otherwise 外线呼入.
											if ((p2p.getFlag() & 0x4) == 0)
												content = "呼出";
											else
												content = "呼入";
											SubnumberDao sdao = new SubnumberDao();
											Subnumber subn = sdao
													.getSubByTel2(p2p
															.getNumberl());
											if (subn != null)
												content = "内线" + content;
											else
												content = "外线" + content;
											mtdao.updTitleContent(ttype, tid,
													content);
											BroadcastManager.huihuaReload();
											break;
										default:
											break;
										}
									} else {
										// With no message left, the conversation's title row is
										// deleted and the conversation list is reloaded.
										mtdao.delByTid(tid, ttype);
										BroadcastManager.huihuaReload();
									}
									dialog.dismiss();
								}

							});
			CustomDialog mDialog = customBuilder.create();
			mDialog.show();
			break;
		}
	}

	/**
	 * Runs its check only once per instance: if an active call matches this conversation's ttype
	 * and tid, the call popup opens with the call's current status.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!callWindowCreated) {
			MtsmApplication mapp = (MtsmApplication) getApplicationContext();
			Calling calling = mapp.getCalling();
			if (calling != null) {
				// calling_telin is taken from any active call, even one for another conversation,
				// before the ttype and tid match is checked.
				calling_telin = calling.getCalling_telin();
				if (calling.getCalling_ttype() == ttype
						&& calling.getCalling_tid().equals(tid)) {
					callWindowShow(this);
					callWindow.showCallStatus(calling.getCStatus());
				}
			}
			callWindowCreated = true;
		}
	}

	@Override
	public void finish() {
		// BroadcastManager.chatUIClose is called first, then the receiver is unregistered here so
		// no broadcast reaches a closing screen; the try absorbs a repeat unregister.
		BroadcastManager.chatUIClose();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.finish();
	}

	/**
	 * Each of the three ttype branches reloads chatList from MsgP2PDao.getList, walking the
	 * returned list from its end so the stored order is reversed; any other ttype leaves the list
	 * empty.
	 */
	private void initData() {
		if (ttype == 1) {
			chatList.clear();
			List<MsgP2P> chats = new MsgP2PDao().getList(ttype, tid, 1);
			for (int i = chats.size() - 1; i >= 0; i--) {
				MsgP2P p2p = chats.get(i);
				Chat chat = new Chat(p2p);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		} else if (ttype == 2) {
			chatList.clear();
			List<MsgP2P> chats = new MsgP2PDao().getList(ttype, tid, 1);
			for (int i = chats.size() - 1; i >= 0; i--) {
				MsgP2P p2p = chats.get(i);
				Chat chat = new Chat(p2p);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		} else if (ttype == 8) {
			chatList.clear();
			List<MsgP2P> chats = new MsgP2PDao().getList(ttype, tid, 1);
			for (int i = chats.size() - 1; i >= 0; i--) {
				MsgP2P p2p = chats.get(i);
				Chat chat = new Chat(p2p);
				chatList.add(chat);
			}
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds chatList before chatAdapter, which wraps it, and wires the list, footer, title and
	 * face keys; the list's contents come later from initData.
	 */
	private void initView() {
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
		ContactDao cdao = new ContactDao();
		chatList = new ArrayList<Chat>();
		msgListView = (MsgListView) findViewById(R.id.chatting_history_lv);
		chatFooter = (ChatFooter1) findViewById(R.id.nav_footer);
		// the footer's buttons: "+" shows the picture chooser, send sends the text
		chatFooter.setChatFooter1ClickListener(new ChatFooter1.ChatFooter1ClickListener() {
			public void showBtnOnClickListener() {
				// The "+" button toggles the picture chooser between shown and hidden.
				msg_type_chooser.setVisibility(msg_type_chooser.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}

			public void sendBtnOnClickListener(String sendText) {
				sendMsg();
			}

			public void editTextOnClickListener() {
			}

			public void faceBtnOnClickListener() {
			}

			public void phoneBtnOnClickListener() {
			}

			public void talkBtnOnClickListener(MotionEvent event) {
			}
		});
		// For ttype 1 the footer appears only when the contact has a userid; ttype 2 never gets a
		// footer; other ttype values keep the layout's own visibility.
		if (ttype == 1) {
			String tUserid = cdao.getUseridByPid(tid);
			if (tUserid == null)
				chatFooter.setVisibility(View.GONE);
			else
				chatFooter.setVisibility(View.VISIBLE);

		} else if (ttype == 2) {
			chatFooter.setVisibility(View.GONE);
		}
		chatAdapter = new ChatAdapter(mcontext, chatList);
		msgListView.setAdapter(chatAdapter);
		TextView nametv = (TextView) findViewById(R.id.name);
		// Title text: ttype 1 looks up the contact name by numeric tid, ttype 2 uses the
		// phone-book name or falls back to the number, and any other ttype shows tid as it is.
		switch (ttype) {
		case 1:
			String name = cdao.getNameByPid(Integer.parseInt(tid));
			nametv.setText(name);
			break;
		case 2:
			String name2 = PhoneContactsDao.getContactNameByPhoneNumber(mcontext, tid);
			if (name2 != null)
				nametv.setText(name2);
			else
				nametv.setText(tid);
			break;
		default:
			nametv.setText(tid);
			break;
		}
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		// Face keys are copied once here; getGridView reads this list whenever a face is tapped.
		Set<String> keySet = MtsmApplication.getInstance().getFaceMap()
				.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		params = getWindow().getAttributes();

		msgListView.setOnTouchListener(this);
		// Loading further messages from the bottom is turned off; only pull-down refresh, through
		// XListViewListener.onRefresh, fetches older messages.
		msgListView.setPullLoadEnable(false);
		msgListView.setXListViewListener(new XListViewListener());
		msgListView.setAdapter(chatAdapter);
		msgListView.setSelection(chatAdapter.getCount() - 1);

		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		chatFooter.chatting_content_et.setOnTouchListener(this);
	}

	/**
	 * The chooser starts hidden; its only handled button opens the picture dialog through
	 * ModeOnClickListener.
	 */
	private void initChatTypeChooser() {
		msg_type_chooser = (RelativeLayout) findViewById(R.id.msg_type_chooser);
		msg_type_chooser.setVisibility(View.GONE);
		mode_pic_btn = (ImageButton) findViewById(R.id.add_pic_btn);
		listener = new ModeOnClickListener();
		mode_pic_btn.setOnClickListener(listener);
	}

	/**
	 * Whitespace-only input is ignored; otherwise the message is shown, stored, recorded in the
	 * title table, sent and the input cleared, in that order.
	 */
	private void sendMsg() {
		String msg = chatFooter.getText().toString();
		if (!msg.trim().equals("")) {
			Chat chat = new Chat();
			chat.ttype = ttype;
			chat.tid = tid;
			chat.text = msg;
			// The Chat is built by hand for instant display, stamped with the current time as
			// "yyyy-MM-dd HH:mm:ss"; the stored copy is the separate MsgP2P made by MsgP2P.p2pMsg.
			chat.isLocal = false;
			chat.chat_type = 1050625;
			chat.stime = DateUtil.convertDateToString(
					"yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
			chatList.add(chat);
			MsgP2P p2p = MsgP2P.p2pMsg(tid, msg);
			MsgP2PDao dao = new MsgP2PDao();
			dao.saveOrUpdate(p2p);
			com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
			newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
			newTitle.setTtype(ttype);
			newTitle.setTid(tid);
			newTitle.setMid(-1);
			newTitle.setType(p2p.getMsgtype());
			newTitle.setUpdatetime(p2p.getStime());
			newTitle.setRemark(msg);
			MsgTitleDao mtdao = new MsgTitleDao();
			com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(),
					newTitle.getTid(), newTitle.getOrderType());
			// Keeps the first creation time of an existing title: sending to a conversation that
			// already has a title reuses its createms, and only a new title gets the current time.
			newTitle.setCreatems(oldTitle == null ? System.currentTimeMillis()
					: oldTitle.getCreatems());
			// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
			AddressUpdataUtils.updateMsgTitle(newTitle);
			// BroadcastManager.huihuaReload is called so the conversation list picks up the
			// updated title.
			BroadcastManager.huihuaReload();
			chatAdapter.notifyDataSetChanged();
			chatFooter.setText("");
			ContactDao cdao = new ContactDao();
			// The message goes out through Receiver.sendSipMsg to the contact's fjh, looked up by
			// numeric tid, after it has been stored locally.
			String fjh = cdao.getFjhByPid(Integer.parseInt(tid));
			Receiver.sendSipMsg(fjh, msg);
			msgListView.setSelection(msgListView.getBottom());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					chatFooter.chatting_content_et.getWindowToken(), 0);
		}
	}

	private void registerReceiver() {
		// Dispatches by action; MSG_P2P adds a message only when its ttype and tid match this
		// screen, while the other actions drive the call popup, redraws and the network and server
		// status bars.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("MSG_P2P")) {
					MsgP2P p2p = (MsgP2P) intent.getExtras().getSerializable(
							"msg");
					if (p2p.getTtype() == ttype && p2p.getTid().equals(tid)) {
						Chat chat = new Chat(p2p);
						chatList.add(chat);
						chatAdapter.notifyDataSetChanged();
					}
				} else if (action.equals("P2P_CALL_IN")) {
					log.info("P2P_CALL_IN");
					// An incoming call opens the popup, which callWindowShow fills only when the
					// app holds a Calling.
					callWindowShow(P2PChatUI.this);
				} else if (action.equals("STOP_UI_CHAT_CALLING")) {
					log.info("STOP_UI_CHAT_CALLING");
					call_mark.setVisibility(View.GONE);
					if (callWindow != null)
						callWindow.dismiss();
				} else if (action.equals("PALY_RECORD_START")) {
					log.info("-------PALY_RECORD_START-------------");
					chatAdapter.notifyDataSetChanged();
				} else if (action.equals("PALY_RECORD_STOP")) {
					log.info("-------PALY_RECORD_STOP-------------");
					chatAdapter.notifyDataSetChanged();
				} else if (action.equals("CHAT_UI_LOAD")) {
					log.info("-------CHAT_UI_LOAD-------------");
					chatAdapter.notifyDataSetChanged();
				} else if (action.equals("VOIP_CALL_ANSWER")) {
					log.info("-------VOIP_CALL_ANSWER-------------");
					// Answering marks the app's Calling with status 3 and shows the same status in
					// the popup; this runs only after the popup has been built.
					if (callWindow != null) {
						Calling call = mApp.getCalling();
						call.setCStatus(3);
						callWindow.showCallStatus(3);
					}
				} else if (action.equals("RECV_CALL_INVITE")) {
					log.info("-------VOIP_CALL_ANSWER-------------");
					if (callWindow != null) {
						callWindow.showCallStatus(1);
					}
				}
				else if (action.equals("STATE_NET_DISCONNECT")) {
					net_state.setVisibility(View.VISIBLE);
				} else if (action.equals("STATE_NET_CONNECT")) {
					net_state.setVisibility(View.GONE);
				} else if (action
						.equals("STATE_SERVER_DISCONNECT")) {
					server_state.setVisibility(View.VISIBLE);
				} else if (action.equals("STATE_SERVER_CONNECT")) {
					server_state.setVisibility(View.GONE);
				}
			}
		};

		// Each action tested in onReceive must also be added here, or the receiver never gets it.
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
		myIntentFilter.addAction("CHAT_UI_LOAD"); // sent after a chat picture is uploaded
		// targetSdk 34: a receiver registered at run time must say whether it is exported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, myIntentFilter);
		}
	}

	public void UpdateList(int selectedItem) {
		ListAdapter la = msgListView.getAdapter();
		int itemNum = msgListView.getCount();
		for (int i = 0; i < itemNum; i++) {
			@SuppressWarnings("unused")
			HashMap<String, String> item = (HashMap<String, String>) la
					.getItem(i);
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the popup and its listeners only on the first call; every call then refreshes the
	 * popup from the app's current Calling and shows it, and shows nothing when there is no call.
	 */
	private void callWindowShow(Activity ui) {
		if (callWindow == null) {
			call_mark.setVisibility(View.GONE);
			callWindow = new CallingPopupWindow(ui, null);
			String telname = ContactUtil.getNameByTelno(calling_telin);
			if (telname == null || telname.isEmpty()) {
				telname = calling_telin;
			}
			callWindow.telname.setText(telname);
			callWindow.telnumber = calling_telin;
			Tools.face(mcontext, callWindow.face, ttype, tid);
			// When the popup closes, call_mark is shown if the call still belongs to this
			// conversation, so the popup can be reopened from it.
			callWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MtsmApplication mapp = (MtsmApplication) getApplicationContext();
					Calling calling = mapp.getCalling();
					if (calling != null
							&& calling.getCalling_ttype() == ttype
							&& calling.getCalling_tid().equals(tid)) {
						call_mark.setVisibility(View.VISIBLE);
					} else {
						call_mark.setVisibility(View.GONE);
					}
				}

			});
			callWindow.hide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callWindow.dismiss();
				}
			});
			// Opens the contact selector; its result comes back as SELECT_CONTENT and transfers
			// the call.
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
					try {
						// For call type 2 the engine switches speaker mode (2 when
						// RtpStreamReceiver.speakermode is 0, otherwise 0) and the icon follows
						// speakermode read after the switch; for type 3 the system speakerphone is
						// toggled against isMicSpeakmode.
						if (Receiver.curcall_type == 2) {
							Receiver.engine(mcontext)
									.speaker(
											RtpStreamReceiver.speakermode == 0 ? 2
													: 0);
							if (RtpStreamReceiver.speakermode == 0) {
								callWindow.mic_speak
										.setBackgroundResource(R.drawable.ivpnspeaker_chk);
							} else {
								callWindow.mic_speak
										.setBackgroundResource(R.drawable.ivpnspeaker_nor);
							}
						} else if (Receiver.curcall_type == 3) {
							AudioManager am = (AudioManager) mcontext
									.getSystemService(Context.AUDIO_SERVICE);
							if (isMicSpeakmode) {
								am.setSpeakerphoneOn(false);
								callWindow.mic_speak
										.setBackgroundResource(R.drawable.ivpnspeaker_nor);
							} else {
								am.setSpeakerphoneOn(true);
								callWindow.mic_speak
										.setBackgroundResource(R.drawable.ivpnspeaker_chk);
							}
							isMicSpeakmode = !isMicSpeakmode;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			callWindow.ivpnmute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Mute toggles both the engine and the system microphone, with isMutemode
						// deciding which way the system side goes.
						Receiver.engine(mcontext).togglemute();
						AudioManager am = (AudioManager) mcontext
								.getSystemService(Context.AUDIO_SERVICE);
						if (isMutemode) {
							am.setMicrophoneMute(false);
							callWindow.ivpnmute
									.setBackgroundResource(R.drawable.ivpnmute_nor);
						} else {
							am.setMicrophoneMute(true);
							callWindow.ivpnmute
									.setBackgroundResource(R.drawable.ivpnmute_chk);
						}
						isMutemode = !isMutemode;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Hang-up: whatever ending the call throws, the finally block still clears the app's
			// Calling and hides the call bar and popup.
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
					} finally {
						if (mApp != null) {
							mApp.setCalling(null);
						}

						if (call_mark != null) {
							call_mark.setVisibility(View.GONE);
						}
						if (callWindow != null) {
							callWindow.dismiss();
						}
					}
				}
			});
			callWindow.btn_keybd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Call type 2 uses the popup's own keypad; any other type opens the system
					// dialer with an empty tel: URI.
					if (Receiver.curcall_type == 2) {
						callWindow.showKeyBoard();
					} else {
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:"));
						startActivity(intent);
					}
				}
			});
			callWindow.btn_norcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
							.getSpUtil();
					SubnumberDao subDao = new SubnumberDao();
					// Permission check by the user's own mobile number: with no Subnumber, or one
					// whose dntype is 1 or 32, the user is asked to confirm the switch; otherwise
					// only the noivpncall notice is shown.
					String callerhm = mSpUtil.getMbNumber();
					Subnumber callersub = subDao.getSubByTel2(callerhm);
					if (callersub == null
							|| callersub.getDntype() == 1 || callersub
									.getDntype() == 32) {
						new AlertDialog.Builder(P2PChatUI.this)
								.setMessage(R.string.askivpncall)
								.setPositiveButton(
										R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												String strdn = callWindow.telnumber;
												// An empty popup number skips the switch entirely.
												if (!strdn.isEmpty()) {
													try {
														MobilePhoneUtils
																.endCall(mcontext);
														Receiver.stopRingtone();
														Receiver.endcall();
													} catch (RemoteException e) {
														e.printStackTrace();
													} catch (Exception e) {
														e.printStackTrace();
														// This return does not skip the finally block, so
														// the new call starts and the popup closes even when
														// ending the old call threw.
														return;
													} finally {
														mApp.setCalling(null);
														Receiver.startivpncall(strdn);
														call_mark
																.setVisibility(View.GONE);
														callWindow.dismiss();

													}
												}
											}
										})
								.setNeutralButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
					} else {
						new AlertDialog.Builder(P2PChatUI.this)
								.setMessage(R.string.noivpncall)
								.setPositiveButton(
										R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
					}
				}
			});
			callWindow.btn_mulcall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
							.getSpUtil();
					// Multi-party calls are offered only while Receiver.curcall_type is 3; other
					// call types just get a toast.
					if (Receiver.curcall_type != 3) {
						Toast.makeText(P2PChatUI.this, "只有在IVPN呼叫时该功能才有作用！",
								Toast.LENGTH_LONG).show();
					} else {
						// Members are the user's own number and the popup's number joined by a
						// comma, so "A" and "B" become "A,B".
						String mbNumber = mSpUtil.getMbNumber();
						mbNumber += ",";
						mbNumber += callWindow.telnumber;
						IFacade service = new FacadeImpl();
						int[] conf = service.AddConfHasCallid("MulConf",
								mbNumber, false, Receiver.serverivpncallid);
						// conf[1] is used as the conference id; zero or below is treated as
						// failure and nothing further is sent.
						if (conf[1] <= 0) {
							Toast.makeText(P2PChatUI.this, "多方电话发起失败,请重试！",
									Toast.LENGTH_LONG).show();
						} else {
							short sLocSeq = 0;
							short sRmtSeq = 0;
							// The conference id is packed into a YQSipMsg, rendered into a
							// 556-char buffer and sent to "BKSvr" before MulCallActivity opens
							// with the number and conference id.
							YQSipMsg sipmsg = new YQSipMsg(sLocSeq, sRmtSeq,
									Integer.parseInt(mSpUtil.getCorpId()), 2080,
									conf[1], 0, "");
							char[] szText = new char[556];
							sipmsg.YQBinToText(szText, 556);
							String szMsg = "";
							szMsg = String.valueOf(szText);
							Receiver.sendSipMsg("BKSvr", szMsg);
							Bundle bundle = new Bundle();
							bundle.putString("hm", callWindow.telnumber);
							bundle.putInt("confid", conf[1]);
							Intent intent = new Intent(mcontext,
									MulCallActivity.class);
							intent.putExtras(bundle);
							// Started for result so that onActivityResult can end the original
							// call when the multi-party screen returns.
							startActivityForResult(intent, MUL_CALL_ACTIVITY);
						}

					}
				}
			});
		}

		// Refresh step run on every call: name with a fallback to the number, cleared DTMF field,
		// speaker icon reset to off, current status, hidden elapsed time, then the call bar and
		// the popup are shown.
		Calling calling = mApp.getCalling();
		System.out.println("calling is null ? " + (calling == null));
		if (calling != null) {
			String teldn = calling.getCalling_telin();
			String telname = ContactUtil.getNameByTelno(calling
					.getCalling_telin());
			if (telname == null || telname.isEmpty()) {
				telname = calling.getCalling_telin();
			}
			callWindow.telname.setText(telname);
			callWindow.telnumber = teldn;
			callWindow.edt_dtmf.setText("");
			callWindow.mic_speak
					.setBackgroundResource(R.drawable.ivpnspeaker_nor);
			callWindow.showCallStatus(calling.getCStatus());
			callWindow.mElapsedTime.setVisibility(View.GONE);
			call_mark.setVisibility(View.VISIBLE);
			callWindow.showAtLocation(base_ll, Gravity.CENTER, 24, 36);
		}
	}

	/**
	 * Handles the chooser's picture button: opens the source dialog and hides the chooser.
	 */
	private class ModeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_pic_btn:
				showImageDialog();
				msg_type_chooser.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Worker-thread job for one picture; if the file at img_path does not exist it does nothing.
	 */
	private class UploadChatImg implements Runnable {
		String img_path;

		UploadChatImg(String path) {
			img_path = path;
		}

		public void run() {
			File file2 = new File(img_path);
			if (file2.exists()) {
				ContactDao cdao = new ContactDao();
				// The contact's userid is looked up by numeric tid and later passed to the upload.
				String userid = cdao.getUseridByPid(Integer.parseInt(tid));
				long time = System.currentTimeMillis();
				// The compressed copy is named after the current time in decimal milliseconds in
				// the chat image folder; only that name is stored as the message text.
				String saveName = (time + "");
				String savePath = Tools.chatImgFolder() + saveName;
				Utils.compressionFile(img_path, savePath);
				String msg = saveName;
				Chat chat = new Chat();
				chat.ttype = ttype;
				chat.tid = tid;
				chat.text = msg;
				chat.isLocal = false;
				chat.chat_type = 1050626;
				chat.stime = DateUtil.nowDateTime();
				// Storing the message and updating the title happen off the main thread; the title
				// keeps its existing createms as in sendMsg, with "[图片]" as its preview.
				MsgP2P p2p = MsgP2P.p2pMsg(tid, 1050626, msg);
				MsgP2PDao dao = new MsgP2PDao();
				dao.saveOrUpdate(p2p);
				com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
				newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
				newTitle.setTtype(ttype);
				newTitle.setTid(tid);
				newTitle.setMid(-1);
				newTitle.setType(p2p.getMsgtype());
				newTitle.setUpdatetime(p2p.getStime());
				newTitle.setRemark("[图片]");
				MsgTitleDao mtdao = new MsgTitleDao();
				com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(),
						newTitle.getTid(), newTitle.getOrderType());
				newTitle.setCreatems(oldTitle == null ? System
						.currentTimeMillis() : oldTitle.getCreatems());
				// the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
				AddressUpdataUtils.updateMsgTitle(newTitle);
				// The Chat is handed to the main-thread handler before the upload, so the picture
				// appears in the list without waiting for the network.
				handler.obtainMessage(IMG_CHAT_SUCC, chat).sendToTarget();
				Tools.uploadChatImage(ttype, tid, savePath, userid);
			}
		}
	}

	/**
	 * Pull-down refresh loads older messages; onLoadMore stays empty because loading from the
	 * bottom is turned off in initView.
	 */
	private class XListViewListener implements MsgListView.IXListViewListener {
		@Override
		public void onRefresh() {
			MsgP2PDao dao = new MsgP2PDao();
			// Older messages are fetched by the createms of the first Chat shown; with an empty
			// list a first page comes from getList instead.
			if (chatList.size() > 0) {
				Chat chat0 = chatList.get(0);
				List<MsgP2P> list = dao.getMoreList(ttype, tid, chat0.createms);
				for (MsgP2P p2p : list) {
					Chat c = new Chat(p2p);
					// Each item is inserted at index 0, so a returned list [a, b, c] puts c, b, a
					// at the front of chatList.
					chatList.add(0, c);
				}
				chatAdapter.notifyDataSetChanged();
				// Selecting list.size() - 1 keeps the view near the last inserted item instead of
				// jumping to the top.
				msgListView.setSelection(list.size() - 1);
			} else {
				List<MsgP2P> list = dao.getList(ttype, tid, 1);
				for (MsgP2P p2p : list) {
					Chat c = new Chat(p2p);
					chatList.add(0, c);
				}
				chatAdapter.notifyDataSetChanged();
				msgListView.setSelection(list.size() - 1);
			}
		}

		@Override
		public void onLoadMore() {
		}
	}

	private void showImageDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(new String[] { "选择本地图片", "拍照" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*");
									intentFromGallery
											.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);
									break;
								case 1:
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera gets a FileProvider URI for cameraTempPath only
									// when storage is present; without it onActivityResult shows
									// the missing-storage toast instead of uploading.
									if (Tools.hasSdcard()) {
										intentFromCapture.putExtra(
												MediaStore.EXTRA_OUTPUT, FileProvider
														.getUriForFile(P2PChatUI.this, Tools.FILE_PROVIDER, new File(
																cameraTempPath())));
									}
									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST_CODE);
									break;
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	// Consumes move events so the face grid itself does not scroll.
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				// Taps and other non-move events are not consumed, so item clicks still reach the
				// grid.
				return false;
			}
		};
	}

	/**
	 * Builds two pages of face grids in one pager; the indicator's page listener keeps currentPage
	 * up to date for getGridView, and the face panel starts hidden.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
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
		faceLinearLayout.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds the face grid for page i with 8 columns and transparent styling, then turns a tap
	 * into either a deletion or an inserted face.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(8);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position -1 acts as delete: when the text up to the end, starting just before
				// the cursor, is exactly "]", everything from the last "[" to the cursor is
				// removed; otherwise one character before the cursor goes.
				if (position == -1) {
					int selection = chatFooter.chatting_content_et
							.getSelectionStart();
					String text = chatFooter.chatting_content_et.getText()
							.toString();
					if (selection > 0) {
						// Worked example: in "hi[smile]" with the cursor at 9, text2 is "]", start
						// is 2, and deleting 2 to 9 leaves "hi"; with the cursor anywhere else
						// text2 is longer than one character and a single character is deleted.
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[");
							int end = selection;
							chatFooter.chatting_content_et.getText().delete(
									start, end);
							return;
						}
						chatFooter.chatting_content_et
								.getText()
								.delete(selection - 1,
										selection);
					}
				} else {
					// Face index across pages: with NUM faces per page, position 3 on page 1 gives
					// NUM + 3, used for both the face map's values and keys.
					int count = currentPage * MtsmApplication.NUM + position;

					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) MtsmApplication.getInstance()
									.getFaceMap().values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();

						int newHeight = 40;

						int newWidth = 40;

						// Scales the face to 40 by 40 pixels; an 80 by 60 source gets a width
						// scale of 0.5 and a height scale of about 0.667.
						float heightScale = ((float) newHeight) / rawHeigh;

						float widthScale = ((float) newWidth) / rawWidth;

						Matrix matrix = new Matrix();

						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(P2PChatUI.this,
								newBitmap);
						String emojiStr = (String) keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the key from its "[" through its "]", so the text
						// keeps the key while the box shows the picture; the result is appended at
						// the end of the text, not at the cursor.
						int start = emojiStr.indexOf('[');
						int end = emojiStr.indexOf(']');
						spannableString.setSpan(imageSpan, start, end + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						chatFooter.chatting_content_et.append(spannableString);
					} else {
						// When the resource cannot be decoded, the key text is inserted at the
						// cursor instead; with "ab", the cursor at 1 and a 4-character key, the
						// cursor moves to 5.
						String ori = chatFooter.chatting_content_et.getText()
								.toString();
						int index = chatFooter.chatting_content_et
								.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						chatFooter.chatting_content_et
								.setText(stringBuilder.toString());
						chatFooter.chatting_content_et
								.setSelection(index
										+ keys.get(count).length());

					}
				}
			}
		});
		return gv;
	}


	/**
	 * The same path is given to the camera as its output and read back in onActivityResult, so
	 * both steps see the same file.
	 */
	private String cameraTempPath() {
		return Tools.tempFolder() + TEMP_IMAGE_NAME;
	}

}
