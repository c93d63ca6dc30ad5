/*
 * The app's sender for its own broadcasts. Each static method builds an Intent whose action is one
 * of the string constants, puts the event data into named extras and hands it to sendBroadcast,
 * which limits delivery to this app's package. Receivers must use the same action strings and
 * extra keys as this class, so renaming one side without the other means the event is no longer
 * delivered. Some methods do more than broadcast: the image-upload methods copy the picture first,
 * receiveMsg stores a message id and broadcasts only for an id it has not stored before, and the
 * playback methods update the application's playing-record state.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrera.mts.mobile.persistence.dao.MsgDao;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.Msg;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.util.Tools;

import org.obvelia.mtsm.ui.MtsmApplication;

public class BoradcastManager {

	private static String TAG = BoradcastManager.class.getSimpleName();

	public static final String RECV_CALL_INVITE = "RECV_CALL_INVITE";

	public static final String VOIP_CALL_ANSWER = "VOIP_CALL_ANSWER";

	public static final String PALY_RECORD_STOP = "PALY_RECORD_STOP";

	public static final String PALY_RECORD_START = "PALY_RECORD_START";

	public static final String STOP_UI_CHAT_CALLING = "STOP_UI_CHAT_CALLING";

	public static final String STOP_UI_MEETING_CHAT_CALLING = "STOP_UI_MEETING_CHAT_CALLING";

	public static final String CALL_STOP = "CALL_STOP";

	public static final String EXIT = "EXIT";

	public static final String ACTION_USER_LOGOUT_BYELSEWHERE = "android.intent.action.USER_LOGOUT_BYELSEWHERE";// 账号在别处登录广播

	public static final String LOGIN_OTHER = "Login_Other";

	public static final String P2P_CALL_IN = "P2P_CALL_IN";

	public static final String P2M_CALL_IN = "P2M_CALL_IN";

	public static final String MEETING_END = "MEETING_END";

	public static final String GROUP_MEMBER_RELOAD = "GROUP_MEMBER_RELOAD";

	public static final String OPEN_MEETING_WINDOWS = "OPEN_MEETING_WINDOWS";

	public static final String OPEN_CALL_WINDOWS = "OPEN_CALL_WINDOWS";

	public static final String RELOAD_HUIHUA = "RELOAD_HUIHUA";

	public static final String MSG_P2P = "MSG_P2P";

	public static final String MSG_P2M = "MSG_P2M";

	public static final String CHATUI_OPEN = "CHATUI_OPEN";

	public static final String CHATUI_CLOSE = "CHATUI_CLOSE";

	public static final String CHATMEETINGUI_OPEN = "CHATMEETINGUI_OPEN";

	public static final String CHATMEETINGUI_CLOSE = "CHATMEETINGUI_CLOSE";

	public static final String RECEIVE_WORDSIPMSG = "RECEIVE_WORDSIPMSG";

	public static final String RECEIVE_MSGID = "RECEIVE_MSGID";

	public static final String INIT_MAIN_DATA = "INIT_MAIN_DATA";// 初始化MainActivity数据

	public static final String CHAT_UI_LOAD = "CHAT_UI_LOAD";// 聊天窗口数据更新

	public static final String MEETING_CHAT_UI_LOAD = "MEETING_CHAT_UI_LOAD";// 群聊聊天窗口数据更新

	public static final String UPLOAD_CHAT_IMG = "UPLOAD_CHAT_IMG";// 点对点聊天照片上传消息

	public static final String UPLOAD_MEETING_CHAT_IMG = "UPLOAD_MEETING_CHAT_IMG";// 群聊聊天照片上传消息

	/**
	 * Read once when the class loads, so the application instance must already exist before any
	 * method here is first used.
	 */
	private static Context context = MtsmApplication.getInstance();

	public static final String MEETING_STATE_CHANGE = "MEETING_STATE_CHANGE";

	public static final String SMS_STATE_CHANGED = "SMS_STATE_CHANGED";

	public static final String TIMERCALL_STATE_CHANGED = "TIMERCALL_STATE_CHANGED";

	public static final String MULCAL_STATE_CHANGE = "MULCAL_STATE_CHANGE";

	public static final String OPEN_P2P_THEN_CALL = "OPEN_P2P_THEN_CALL";

	/**
	 * These four connection-state actions carry no extras; the action alone tells the receiver
	 * which state was reached.
	 */
	public static final String STATE_NET_CONNECT = "STATE_NET_CONNECT";

	public static final String STATE_NET_DISCONNECT = "STATE_NET_DISCONNECT";

	public static final String STATE_SERVER_CONNECT = "STATE_SERVER_CONNECT";

	public static final String STATE_SERVER_DISCONNECT = "STATE_SERVER_DISCONNECT";

	/**
	 * setPackage restricts delivery to receivers inside this app's own package, so other apps do
	 * not receive these events.
	 */
	private static void sendBroadcast(Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Extras are "grpid", "telno" and "state"; timercallStateChanged uses the same keys, so one
	 * parsing routine can read either broadcast.
	 */
	public static void smsStateChanged(int grpid, String telno, int state) {
		Intent intent = new Intent(SMS_STATE_CHANGED);
		intent.putExtra("grpid", grpid);
		intent.putExtra("telno", telno);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	public static void timercallStateChanged(int grpid, String telno, int state) {
		Intent intent = new Intent(TIMERCALL_STATE_CHANGED);
		intent.putExtra("grpid", grpid);
		intent.putExtra("telno", telno);
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}

	public static void openP2PThenCall(String tel) {
		Intent intent = new Intent(OPEN_P2P_THEN_CALL);
		intent.putExtra("tel", tel);
		sendBroadcast(intent);
	}

	/**
	 * putExtra accepts a ConfUsers, so the type is Parcelable or Serializable; receivers read it
	 * under the key "user".
	 */
	public static void meetingStateChange(ConfUsers user) {
		Intent intent = new Intent(MEETING_STATE_CHANGE);
		intent.putExtra("user", user);
		sendBroadcast(intent);
	}

	public static void mulcallStateChange(ConfUsers user) {
		Intent intent = new Intent(MULCAL_STATE_CHANGE);
		intent.putExtra("user", user);
		sendBroadcast(intent);
	}

	/**
	 * The image is copied before the broadcast, so a receiver can already find it. For mid 7 and
	 * saveName "a.jpg" the copy goes to Tools.meetingImgFolder(7) + "a.jpg". The intent carries
	 * the source img_path, not the saved name.
	 */
	public static void uploadMeetingChatImg(int mid, String img_path, String userid, String saveName) {
		Intent intent = new Intent(UPLOAD_MEETING_CHAT_IMG);
		intent.putExtra("mid", mid);
		intent.putExtra("img_path", img_path);
		intent.putExtra("userid", userid);
		Tools.copyFile(img_path, Tools.meetingImgFolder(mid) + saveName);
		sendBroadcast(intent);
	}

	/**
	 * Same pattern as the meeting variant, but the copy goes to the shared chatImgFolder with no
	 * per-chat folder, and afterwards a CHAT_UI_LOAD broadcast follows.
	 */
	public static void uploadChatImg(int ttype, String tid, String img_path, String userid, String saveName) {
		Intent intent = new Intent(UPLOAD_CHAT_IMG);
		intent.putExtra("ttype", ttype);
		intent.putExtra("tid", tid);
		intent.putExtra("img_path", img_path);
		intent.putExtra("userid", userid);
		Tools.copyFile(img_path, Tools.chatImgFolder() + saveName);
		sendBroadcast(intent);

		// Sent after UPLOAD_CHAT_IMG, so the chat window reloads once the upload event is out.
		chatUILoad();

	}

	public static void chatUILoad() {
		Intent intent = new Intent(CHAT_UI_LOAD);
		sendBroadcast(intent);
	}

	public static void notifyMainInitData() {
		Intent intent = new Intent(INIT_MAIN_DATA);
		sendBroadcast(intent);
	}

	/**
	 * Synchronized on the class, so two calls with the same id cannot both find no record and both
	 * broadcast. For "42", the first call finds no record, saves one with id 42 and broadcasts; a
	 * later call finds that record and does nothing. msgId must be a decimal integer string, since
	 * Integer.parseInt throws NumberFormatException otherwise.
	 */
	public static synchronized void receiveMsg(String msgId) {
		MsgDao msgDao = new MsgDao();
		Msg mm = msgDao.getMsg(Integer.parseInt(msgId));
		if (mm == null) {
			mm = new Msg();
			mm.setMsgid(Integer.parseInt(msgId));
			msgDao.saveOrUpdate(mm);
			Intent intent = new Intent(RECEIVE_MSGID);
			// Sends the original string id, not the parsed int, under the key "MSGID".
			intent.putExtra("MSGID", msgId);
			sendBroadcast(intent);
		}
	}

	public static void receiveWordSipMsg(String pid, String msg) {
		Intent intent = new Intent(RECEIVE_WORDSIPMSG);
		intent.putExtra("pid", pid);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public static void chatUIClose() {
		Intent intent = new Intent(CHATUI_CLOSE);
		sendBroadcast(intent);
	}

	/**
	 * Sent when a one-to-one chat window opens; "ttype" and "tid" tell receivers which
	 * conversation is on screen.
	 */
	public static void chatUIOpen(int ttype, String tid) {
		Intent intent = new Intent(CHATUI_OPEN);
		intent.putExtra("ttype", ttype);
		intent.putExtra("tid", tid);
		sendBroadcast(intent);
	}

	public static void chatMeetingUIOpen(int ttype, String tid) {
		Intent intent = new Intent(CHATMEETINGUI_OPEN);
		intent.putExtra("ttype", ttype);
		intent.putExtra("tid", tid);
		sendBroadcast(intent);
	}

	public static void chatMeetingUIClose() {
		Intent intent = new Intent(CHATMEETINGUI_CLOSE);
		sendBroadcast(intent);
	}

	/**
	 * Receivers read the message object under the key "msg".
	 */
	public static void msg2ChatUI(MsgP2P msg) {
		Intent intent = new Intent(MSG_P2P);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public static void msg2MeetingChatUI(MsgP2M msg) {
		Intent intent = new Intent(MSG_P2M);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public static void huihuaReload() {
		Intent intent = new Intent(RELOAD_HUIHUA);
		sendBroadcast(intent);
	}

	/**
	 * The status goes under the lowercase key "cstatus"; openMeetingWindows uses the same key.
	 */
	public static void openCallWindows(String tel, int cStatus) {
		Intent intent = new Intent(OPEN_CALL_WINDOWS);
		intent.putExtra("tel", tel);
		intent.putExtra("cstatus", cStatus);
		sendBroadcast(intent);
	}

	public static void openMeetingWindows(int confid, int cStatus) {
		Intent intent = new Intent(OPEN_MEETING_WINDOWS);
		intent.putExtra("confid", confid);
		intent.putExtra("cstatus", cStatus);
		sendBroadcast(intent);
	}

	/**
	 * Logs before sending, so the log shows an incoming call was announced even when no receiver
	 * reacts.
	 */
	public static void notifyP2PChatCallIn(String tel) {
		Log.i(TAG, "--------notifyP2PChatCallIn-----------");
		Intent intent = new Intent(P2P_CALL_IN);
		intent.putExtra("tel", tel);
		sendBroadcast(intent);
	}

	public static void exit() {
		Intent intent = new Intent(EXIT);
		sendBroadcast(intent);
	}

	public static void callStop() {
		Log.i(TAG, "-------CALL_STOP--------");
		Intent intent = new Intent(CALL_STOP);
		sendBroadcast(intent);
	}

	public static void stopChatUICalling() {
		Intent intent = new Intent(STOP_UI_CHAT_CALLING);
		sendBroadcast(intent);
	}

	public static void stopMeetingUICalling() {
		Intent intent = new Intent(STOP_UI_MEETING_CHAT_CALLING);
		sendBroadcast(intent);
	}

	/**
	 * Marks the current playing record as started before broadcasting, so receivers see the
	 * started state; the application must already hold a playing record.
	 */
	public static void playRecordStart() {
		Intent intent = new Intent(PALY_RECORD_START);
		MtsmApplication mApp = (MtsmApplication) context.getApplicationContext();
		mApp.getPlayingRecord().setStart(true);
		sendBroadcast(intent);
	}

	/**
	 * Clears the application's playing record before broadcasting, so receivers see no record when
	 * they handle the stop.
	 */
	public static void playRecordStop() {
		Intent intent = new Intent(PALY_RECORD_STOP);
		MtsmApplication mApp = (MtsmApplication) context.getApplicationContext();
		mApp.setPlayingRecord(null);
		sendBroadcast(intent);
	}

	public static void CallAnswer() {
		Intent intent = new Intent(VOIP_CALL_ANSWER);
		MtsmApplication mApp = (MtsmApplication) context.getApplicationContext();
		sendBroadcast(intent);
	}

	public static void CallInvite() {
		Intent intent = new Intent(RECV_CALL_INVITE);
		MtsmApplication mApp = (MtsmApplication) context.getApplicationContext();
		sendBroadcast(intent);
	}

	/**
	 * Carries only the conference id under "confid", the same key meetingEnd and
	 * openMeetingWindows use.
	 */
	public static void notifyP2MChatCallIn(int confid) {
		Intent intent = new Intent(P2M_CALL_IN);
		intent.putExtra("confid", confid);
		sendBroadcast(intent);
	}

	public static void meetingEnd(int confid) {
		Intent intent = new Intent(MEETING_END);
		intent.putExtra("confid", confid);
		sendBroadcast(intent);
	}

	public static void groupMemberReload() {
		Intent intent = new Intent(GROUP_MEMBER_RELOAD);
		sendBroadcast(intent);
	}

	public static void netDisconnect() {
		Intent intent = new Intent(STATE_NET_DISCONNECT);
		sendBroadcast(intent);
	}

	public static void netConnect() {
		Intent intent = new Intent(STATE_NET_CONNECT);
		sendBroadcast(intent);
	}

	public static void serverDisconnect() {
		Intent intent = new Intent(STATE_SERVER_DISCONNECT);
		sendBroadcast(intent);
	}

	public static void serverConnect() {
		Intent intent = new Intent(STATE_SERVER_CONNECT);
		sendBroadcast(intent);
	}
}
