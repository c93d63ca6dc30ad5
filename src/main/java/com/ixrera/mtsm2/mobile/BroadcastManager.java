/*
 * Turns app events into Android broadcasts. Each public method builds an Intent whose action is
 * the string constant declared next to it, adds extras under fixed keys, and sends it through the
 * context captured once when the class loads. Receivers elsewhere must register for the same
 * action strings and read the same keys and types, so renaming either side stops delivery without
 * any error. Some methods call setPackage to keep the broadcast inside this app, and the rest send
 * implicitly. A few do work before sending: copying an image file, changing the application's
 * playing-record state, or handing a message id to a worker instead of broadcasting.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.service.DealMsg;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.ui.MtsmApplication;

public class BroadcastManager {
	private static Logger log = Logger.getLogger(BroadcastManager.class.getClass().getName());
	/**
	 * Tag for the android.util.Log calls in notifyP2PChatCallIn, exit and callStop.
	 */
	private static String TAG = BroadcastManager.class.getSimpleName();
	private static Context context;
	static {
		// Runs once, when the class first loads, and the value is never refreshed. Every sending
		// method dereferences this field, so the application instance must already exist before
		// anything here is touched.
		context = MtsmApplication.getInstance();
	}
	/**
	 * 其他地方登录
	 * 
	 */
	public static final String LOGIN_OTHER ="Login_Other";
	/**
	 * Passes the caller's int through unchanged under "clazz". The action constant is declared
	 * below the method, which is legal for static fields that a method body reads.
	 */
	public static void userInfoLoaded(int clazz){
		Intent i = new Intent(USER_INFO_LOADED);
		i.putExtra("clazz", clazz);
		context.sendBroadcast(i);
	}
	
	public static final String USER_INFO_LOADED = "USER_INFO_LOADED";
	
	public static final String TOAST_INFO = "TOAST_INFO";
	
	/**
	 * The text travels under the "info" key. Sending a null string still broadcasts, with the
	 * extra set to null.
	 */
	public static void toastInfo(String info){
		Intent i = new Intent(TOAST_INFO);
		i.putExtra("info", info);
		context.sendBroadcast(i);
	}
	
	public static void restartPackage(){
		Intent i = new Intent(RESTART_PACKAGE);
		context.sendBroadcast(i);
	}
	
	public static final String RESTART_PACKAGE = "RESTART_PACKAGE";
	
	public static final String JOIN_MEETING_WHITEBOARD = "JOIN_MEETING_WHITEBOARD";
	
	/**
	 *   打开 broadcast：加入多云会议或远程办公 activity
	 */
	
	public static void joinMeetingWhiteBoard(int confid,WhiteBoard whiteboard){
		// putExtra takes the WhiteBoard only as a Parcelable or Serializable, so that type must
		// stay one of those for this call to compile.
		Intent i = new Intent(JOIN_MEETING_WHITEBOARD);
		i.putExtra("confid", confid);
		i.putExtra("whiteboard", whiteboard);
		context.sendBroadcast(i);
	}
	/**
	 * 短信状态改变
	 */
	public static void smsStateChanged(int grpid,String telno,int state) {
		// Uses the same three keys and types as timercallStateChanged and differs only in action,
		// so a receiver can share the parsing code for both.
		final Intent intent = new Intent(SMS_STATE_CHANGED);
		intent.putExtra("grpid", grpid);
		intent.putExtra("telno", telno);
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * @param grpid
	 * @param telno
	 * @param state
	 * 会话跟踪时回拨状态改变
	 */
	public static void timercallStateChanged(int grpid,String telno,int state) {
		final Intent intent = new Intent(TIMERCALL_STATE_CHANGED);
		intent.putExtra("grpid", grpid);
		intent.putExtra("telno", telno);
		intent.putExtra("state", state);
		context.sendBroadcast(intent);
	}
	public static final String OPEN_P2P_THEN_CALL = "OPEN_P2P_THEN_CALL";
	/**
	 * The number goes under "tel", the same key that notifyP2PChatCallIn and openCallWindows use.
	 */
	public static void openP2PThenCall(String tel) {
		final Intent i = new Intent(OPEN_P2P_THEN_CALL);
		i.putExtra("tel", tel);
		context.sendBroadcast(i);
	}
	public static final String SMS_STATE_CHANGED = "SMS_STATE_CHANGED";
	public static final String TIMERCALL_STATE_CHANGED = "TIMERCALL_STATE_CHANGED";
	public static final String MEETING_STATE_CHANGE = "MEETING_STATE_CHANGE";
	public static final String MULCAL_STATE_CHANGE = "MULCAL_STATE_CHANGE";
	/**
	 * 会议内部通话状态改变
	 */
	public static void meetingStateChange(ConfUsers user) {
		// ConfUsers rides in the Intent as a Parcelable or Serializable. Receivers get a
		// reconstructed object, so changing it does not change the sender's instance.
		final Intent intent = new Intent(MEETING_STATE_CHANGE);
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
	
	public static void mulcallStateChange(ConfUsers user) {
		final Intent intent = new Intent(MULCAL_STATE_CHANGE);
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
	
	public static final String UPLOAD_MEETING_CHAT_IMG = "UPLOAD_MEETING_CHAT_IMG";
	/**
	 * The file copy runs synchronously on the caller's thread before the broadcast goes out.
	 * saveName is not put in the Intent, and the receiver gets only the original img_path.
	 */
	public static void uploadMeetingChatImg(int mid,String img_path,String userid,String saveName) {
		final Intent intent = new Intent(UPLOAD_MEETING_CHAT_IMG);
		intent.putExtra("mid", mid);
		intent.putExtra("img_path", img_path);
		intent.putExtra("userid", userid);
		Tools.copyFile(img_path, Tools.meetingImgFolder(mid) + saveName);
		context.sendBroadcast(intent);
	}
	
	public static final String UPLOAD_CHAT_IMG = "UPLOAD_CHAT_IMG";
	/**
	 * Sends two broadcasts in sequence: first UPLOAD_CHAT_IMG with the target type, id, path and
	 * user, then CHAT_UI_LOAD through chatUILoad.
	 */
	public static void uploadChatImg(int ttype,String tid,String img_path,String userid,String saveName) {
		final Intent intent = new Intent(UPLOAD_CHAT_IMG);
		intent.putExtra("ttype", ttype);
		intent.putExtra("tid", tid);
		intent.putExtra("img_path", img_path);
		intent.putExtra("userid", userid);
		Tools.copyFile(img_path, Tools.chatImgFolder() + saveName);
		context.sendBroadcast(intent);
		chatUILoad();
	}
	
	public static final String CHAT_UI_LOAD = "CHAT_UI_LOAD";
	public static void chatUILoad() {
		final Intent intent = new Intent(CHAT_UI_LOAD);
		context.sendBroadcast(intent);
	}
	
	public static final String INIT_MAIN_DATA = "INIT_MAIN_DATA";
	public static void notifyMainInitData(){
		final Intent i = new Intent(INIT_MAIN_DATA);
		context.sendBroadcast(i);
	}
	
	/**
	 * Sends no broadcast. It wraps the id in a DealMsg and hands it to the application's
	 * putThread. Being synchronized on the class, concurrent callers submit one at a time.
	 */
	public static synchronized void receiveMsg(String msgId){
		MtsmApplication.getInstance().putThread(new DealMsg(msgId));
	}
	
	public static final String RECEIVE_WORDSIPMSG ="RECEIVE_WORDSIPMSG";
	public static void receiveWordSipMsg(String pid,String msg){
		final Intent i = new Intent(RECEIVE_WORDSIPMSG);
		i.putExtra("pid", pid);
		i.putExtra("msg", msg);
		// Scoped to this package, like the chat-message broadcasts below, so only receivers inside
		// this app get the pid and text.
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	/**
	 * No method in this class sends this action or RECEIVE_WORDSIPMSG's counterpart; it only names
	 * a string that receivers or other senders can share.
	 */
	public static final String RECEIVE_MSGID ="RECEIVE_MSGID";
	
	public static final String CHATUI_CLOSE = "CHATUI_CLOSE";
	public static void chatUIClose() {
		final Intent i = new Intent(CHATUI_CLOSE);
		context.sendBroadcast(i);
	}
	public static final String CHATUI_OPEN = "CHATUI_OPEN";
	/**
	 * CHATUI_OPEN and CHATMEETINGUI_OPEN carry identical extras ("ttype" as int, "tid" as String)
	 * and differ only in action.
	 */
	public static void chatUIOpen(int ttype,String tid) {
		final Intent i = new Intent(CHATUI_OPEN);
		i.putExtra("ttype",ttype);
		i.putExtra("tid", tid);
		context.sendBroadcast(i);
	}
	
	public static final String CHATMEETINGUI_OPEN = "CHATMEETINGUI_OPEN";
	public static void chatMeetingUIOpen(int ttype,String tid) {
		final Intent i = new Intent(CHATMEETINGUI_OPEN);
		i.putExtra("ttype",ttype);
		i.putExtra("tid", tid);
		context.sendBroadcast(i);
	}
	public static final String CHATMEETINGUI_CLOSE = "CHATMEETINGUI_CLOSE";
	public static void chatMeetingUIClose() {
		final Intent i = new Intent(CHATMEETINGUI_CLOSE);
		context.sendBroadcast(i);
	}
	
	public static final String MSG_P2P = "MSG_P2P";
	
	public static void msg2ChatUI(MsgP2P msg){
		// The MsgP2P object goes under "msg" and is delivered only within this app's package.
		// msg2MeetingChatUI reuses the same key with a MsgP2M, so a receiver must read the type
		// that matches its action.
		Intent i = new Intent(MSG_P2P);
		i.putExtra("msg", msg);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static final String MSG_P2M = "MSG_P2M";
	
	public static void msg2MeetingChatUI(MsgP2M msg){
		Intent i = new Intent(MSG_P2M);
		i.putExtra("msg", msg);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static final String RELOAD_HUIHUA = "RELOAD_HUIHUA";
	public static void huihuaReload() {
		final Intent i = new Intent(RELOAD_HUIHUA);
		context.sendBroadcast(i);
	}
	
	public static final String MSG_COUNT_CHANGE = "MSG_COUNT_CHANGE";
	public static void msgCountChang(){
		Intent i = new Intent(MSG_COUNT_CHANGE);
		context.sendBroadcast(i);
	}
	
	public static final String OPEN_CALL_WINDOWS = "OPEN_CALL_WINDOWS";
	public static void openCallWindows(String tel,int cStatus){
		// The key is lowercase "cstatus", not the parameter's spelling, so receivers must use that
		// exact key.
		Intent i = new Intent(OPEN_CALL_WINDOWS);
		i.putExtra("tel", tel);
		i.putExtra("cstatus", cStatus);
		context.sendBroadcast(i);
	}
	
	public static final String OPEN_MEETING_WINDOWS = "OPEN_MEETING_WINDOWS";
	public static void openMeetingWindows(int confid,int cStatus){
		Intent i = new Intent(OPEN_MEETING_WINDOWS);
		i.putExtra("confid", confid);
		i.putExtra("cstatus", cStatus);
		context.sendBroadcast(i);
	}
	
public static final String PALY_RECORD_START = "PALY_RECORD_START";
	
	/**
	 * The cast throws ClassCastException unless the application class is MtsmApplication. The
	 * start flag is set before sending, so receivers already find the record marked as started.
	 */
	public static void playRecordStart(){
		Intent i = new Intent(PALY_RECORD_START);
		MtsmApplication mApp = (MtsmApplication)context.getApplicationContext();
		mApp.getPlayingRecord().setStart(true);
		context.sendBroadcast(i);
	}
	
	public static final String PALY_RECORD_STOP = "PALY_RECORD_STOP";
	
	public static void playRecordStop(){
		// Clears the application's playing record before the broadcast, so by the time receivers
		// act there is no current record.
		Intent i = new Intent(PALY_RECORD_STOP);
		((MtsmApplication)context.getApplicationContext()).setPlayingRecord(null);
		context.sendBroadcast(i);
	}
	
	public static final String STOP_UI_CHAT_CALLING = "STOP_UI_CHAT_CALLING";
	
	public static void stopChatUICalling(){
		Intent i = new Intent(STOP_UI_CHAT_CALLING);
		context.sendBroadcast(i);
	}
	
	public static final String STOP_UI_MEETING_CHAT_CALLING = "STOP_UI_MEETING_CHAT_CALLING";
	public static void stopMeetingUICalling(){
		Intent i = new Intent(STOP_UI_MEETING_CHAT_CALLING);
		context.sendBroadcast(i);
	}
	
	/**
	 * 会话界面不管在前台还是在后台都发起会话进入
	 */
	public static final String P2P_CALL_IN = "P2P_CALL_IN";
	public static void notifyP2PChatCallIn(String tel) {
		// Logs at info level on every call, before the Intent is built.
		Log.i(TAG, "--------notifyP2PChatCallIn-----------");
		final Intent i = new Intent(P2P_CALL_IN);
		i.putExtra("tel", tel);
		context.sendBroadcast(i);
	}
	
	/**
	 * 会话界面不管在前台还是在后台都发起会议进入
	 */
	public static final String P2M_CALL_IN = "P2M_CALL_IN";
	public static void notifyP2MChatCallIn(int confid) {
		// Carries only the conference id as an int under "confid", the key also used by
		// meetingEnd, openMeetingWindows and joinMeetingWhiteBoard.
		final Intent i = new Intent(P2M_CALL_IN);
		i.putExtra("confid", confid);
		context.sendBroadcast(i);
	}
	
	/*
	 * 会话界面不管在前台还是在后台都发起会议结束
	 */
	
	public static final String MEETING_END = "MEETING_END";
	public static void meetingEnd(int confid) {
		final Intent i = new Intent(MEETING_END);
		i.putExtra("confid", confid);
		context.sendBroadcast(i);
	}
	
	/**
	 * 退出多云会议
	 */
	public static final String EXIT = "EXIT";
	/**
	 * Logs, then sends EXIT with no extras. Each receiver registered for the action decides for
	 * itself what to shut down.
	 */
	public static void exit(){
		Log.i(TAG, "-------CALL_EXIT--------");
		final Intent i = new Intent(EXIT);
		context.sendBroadcast(i);
	}
	public static final String CALL_STOP = "CALL_STOP";
	public static void callStop() {
		Log.i(TAG, "-------CALL_STOP--------");
		final Intent i = new Intent(CALL_STOP);
		context.sendBroadcast(i);
	}
	
	/*
	 * 通知会议信息里面的人员变化，重新通知界面
	 * */
	
	public static final String GROUP_MEMBER_RELOAD= "GROUP_MEMBER_RELOAD";
	public static void groupMemberReload(){
		Intent i = new Intent(GROUP_MEMBER_RELOAD);
		context.sendBroadcast(i);
	}	
	
	/*
	 * 通知主界面 链路状态
	 * */
	public static final String STATE_NET_DISCONNECT="STATE_NET_DISCONNECT";
	/**
	 * The four link-state broadcasts that follow carry no extras, so receivers learn network or
	 * server up/down from the action string alone.
	 */
	public static void netDisconnect(){
		Intent i = new Intent(STATE_NET_DISCONNECT);
		context.sendBroadcast(i);
	}
	
	public static final String STATE_NET_CONNECT="STATE_NET_CONNECT";
	public static void netConnect(){
		Intent i = new Intent(STATE_NET_CONNECT);
		context.sendBroadcast(i);
	}
	
	public static final String STATE_SERVER_DISCONNECT="STATE_SERVER_DISCONNECT";
	public static void serverDisconnect(){
		Intent i = new Intent(STATE_SERVER_DISCONNECT);
		context.sendBroadcast(i);
	}
	public static final String STATE_SERVER_CONNECT="STATE_SERVER_CONNECT";
	public static void serverConnect(){
		Intent i = new Intent(STATE_SERVER_CONNECT);
		context.sendBroadcast(i);
	}
	
	/**
	 * RecvMsg
	 */
	public static final String RECV_CALL_INVITE = "RECV_CALL_INVITE";
	public static void CallInvite(){
		// Sends RECV_CALL_INVITE with no extras. The MtsmApplication cast before the send still
		// throws if the application is another class.
		Intent intent = new Intent(RECV_CALL_INVITE);
		MtsmApplication mApp = (MtsmApplication)context
				.getApplicationContext();
		context.sendBroadcast(intent);
	}
	public static final String VOIP_CALL_ANSWER = "VOIP_CALL_ANSWER";
	/**
	 * Same pattern as CallInvite: no extras, and the application cast runs before sending.
	 */
	public static void CallAnswer(){
		Intent intent = new Intent(VOIP_CALL_ANSWER);
		MtsmApplication mApp = (MtsmApplication)context
				.getApplicationContext();
		context.sendBroadcast(intent);
	}
	
	public static final String CORP_CONTACT_LOAD_START = "CORP_CONTACT_LOAD_START";
	/**
	 * CORP_CONTACT_LOAD_START and CORP_CONTACT_LOAD_STOP are separate actions with no payload, so
	 * a receiver that shows progress needs both.
	 */
	public static void corpDirContactLoadStart(){
		Intent i = new Intent(CORP_CONTACT_LOAD_START);
		context.sendBroadcast(i);
	}
	
	public static final String CORP_CONTACT_LOAD_STOP = "CORP_CONTACT_LOAD_STOP";
	public static void corpDirContactLoadStop(){
		Intent i = new Intent(CORP_CONTACT_LOAD_STOP);
		context.sendBroadcast(i);
	}
	
	public static final String REFRSH_SERVICEPROCESS = "REFRSH_SERVICEPROCESS";
	public static void refreshServiceProcess(){
		Intent i = new Intent(REFRSH_SERVICEPROCESS);
		context.sendBroadcast(i);
	}
	
	public static final String EGT_CONTENT_REFRESH = "EGT_CONTENT_REFRESH";
	public static void refreshEGTContent(){
		Intent i = new Intent(EGT_CONTENT_REFRESH);
		context.sendBroadcast(i);
	}
	
	public static final String EGT_CONTENT_REFRESH_DATA = "EGT_CONTENT_REFRESH_DATA";
	public static void refreshEGTContentData(ArrayList<CharSequence> data,int address_type){
		// A null or empty list returns before anything is sent. For example, an empty list leaves
		// receivers showing their previous content; clearing it needs clearEGTContentData. Intent
		// has no ArrayList<CharSequence> overload of putExtra, so the list goes in as a
		// Serializable and is read back with getSerializableExtra.
		if(data==null||data.size()==0)return;
		Intent i = new Intent(EGT_CONTENT_REFRESH_DATA);
		i.putExtra("data", data);
		i.putExtra("address_type", address_type);
		context.sendBroadcast(i);
	}
	
	public static final String EGT_CONTENT_CLEAR_DATA = "EGT_CONTENT_CLEAR_DATA";
	public static void clearEGTContentData(){
		Intent i = new Intent(EGT_CONTENT_CLEAR_DATA);
		context.sendBroadcast(i);
	}
	
	public static final String NEW_ORDERMSG = "new_ordermsg";
	public static void showNewOrderNotifi(){
		Intent i = new Intent(NEW_ORDERMSG);
		// new_ordermsg, new_ordermsg_cancel, egt_newcorpguest and CALLING_IN_SIP/CLOSE_CALL_IN_SIP go
		// to receivers declared in the manifest: from API 26 on these get only broadcasts that name
		// the package.
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static void showNewOrderNotifiWithContent(String content){
		// Same action as showNewOrderNotifi, but with "content" added. A receiver can tell the two
		// apart only by whether that extra is present.
		Intent i = new Intent(NEW_ORDERMSG);
		i.putExtra("content", content);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static final String NEW_ORDER_HISTORY = "new_order_history";
	public static void newOrderHistory(String orderid){
		// Unlike the other order actions here, this one is sent without setPackage, so it reaches
		// only receivers that accept implicit broadcasts.
		Intent i = new Intent(NEW_ORDER_HISTORY);
		i.putExtra("orderid", orderid);
		context.sendBroadcast(i);
	}
	
	public static final String NEW_ORDERMSG_CANCEL = "new_ordermsg_cancel";
	public static void cancelNewOrderNotifi(){
		// Scoped to the package for the same manifest-receiver reason noted at showNewOrderNotifi.
		Intent i = new Intent(NEW_ORDERMSG_CANCEL);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static final String EGT_QUNZU_REFRESH = "EGT_QUNZU_REFRESH";
	public static void refreshQunzu(){
		Intent i = new Intent(EGT_QUNZU_REFRESH);
		context.sendBroadcast(i);
	}
	
	public static final String NOTIFIORDERLISTREFRESH = "notifiOrderListRefresh";
	public static void notifiOrderListRefresh(){
		Intent i = new Intent(NOTIFIORDERLISTREFRESH);
		context.sendBroadcast(i);
	}
	
	public static final String REFRESH_WEBVIEW_LIST = "refresh_webview_list";
	public static void refreshWebviewList(){
		Intent i = new Intent(REFRESH_WEBVIEW_LIST);
		context.sendBroadcast(i);
	}
	
	public static final String EGT_MONEY = "egt_money";
	/**
	 * The dialog text travels under "content", the same key the new-order broadcasts use.
	 */
	public static void alrentDialogForEgtMoney(String content){
		Intent i = new Intent(EGT_MONEY);
		i.putExtra("content", content);
		context.sendBroadcast(i);
	}
	
	/**
	 * Only the constant is declared; no method in this class sends this action or LOGIN_OTHER.
	 */
	public static final String ACTION_USER_LOGOUT_BYELSEWHERE = "android.intent.action.USER_LOGOUT_BYELSEWHERE";
	public static final String MAIN_ACTIVITY_SHOW_INDICATOR = "main_activity_show_indicator";
	public static void showBottomIndicator(){
		// The four indicator and warning toggles below send bare actions. Show and hide are
		// separate strings, not one action with a boolean extra.
		Intent i = new Intent(MAIN_ACTIVITY_SHOW_INDICATOR);
		context.sendBroadcast(i);
	}
	
	public static final String MAIN_ACTIVITY_HIDE_INDICATOR = "main_activity_hide_indicator";
	public static void hideBottomIndicator(){
		Intent i = new Intent(MAIN_ACTIVITY_HIDE_INDICATOR);
		context.sendBroadcast(i);
	}
	
	public static final String MAIN_ACTIVITY_SHOW_ACTIONBAR_WARING = "main_activity_show_actionbar_waring";
	public static void showActionBarWaring(){
		Intent i = new Intent(MAIN_ACTIVITY_SHOW_ACTIONBAR_WARING);
		context.sendBroadcast(i);
	}
	
	public static final String MAIN_ACTIVITY_HIDE_ACTIONBAR_WARING = "main_activity_hide_actionbar_waring";
	public static void hideActionBarWaring(){
		Intent i = new Intent(MAIN_ACTIVITY_HIDE_ACTIONBAR_WARING);
		context.sendBroadcast(i);
	}
	
	public static final String EGT_NEWCORPGUEST = "egt_newcorpguest";
	public static void egtNewcorpguest(int pid){
		Intent i = new Intent(EGT_NEWCORPGUEST);
		// Here "pid" is an int, while receiveWordSipMsg stores "pid" as a String, so receivers
		// must read it with getIntExtra for this action.
		i.putExtra("pid", pid);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static final String IVPN_CALL = "IVPN_CALL";
	public static void ivpncall(){
		Intent i = new Intent(IVPN_CALL);
		MtsmApplication mApp = (MtsmApplication)context.getApplicationContext();
		context.sendBroadcast(i);
	}
	
	public static final String CALLING_IN_SIP = "CALLING_IN_SIP";
	public static void openCallintActivity(String phoneNum){
		// Opening and closing the incoming-call screen both key the number as "phoneNum", so a
		// receiver can match a close to the screen opened for that number.
		Intent i = new Intent(CALLING_IN_SIP);
		i.putExtra("phoneNum", phoneNum);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
	public static final String CLOSE_CALL_IN_SIP = "CLOSE_CALL_IN_SIP";
	public static void closeCallintActivity(String phoneNum){
		Intent i = new Intent(CLOSE_CALL_IN_SIP);
		i.putExtra("phoneNum", phoneNum);
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}
	
}
