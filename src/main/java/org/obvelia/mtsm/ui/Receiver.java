/*
 * Acts as an Android broadcast receiver and as a static hub for a SIP softphone. It keeps one
 * ObveliaEngine, passes login, register, call, DTMF and message requests to it, and turns the
 * engine's call-state callbacks into notifications, ringing, wake locks and phone-state
 * broadcasts. Static fields such as mContext, mSpUtil, call_state, curcall_type, lastcnumber and
 * pstn_state link these paths, so initApplication or startLogin must run before any method that
 * reads mContext, mSpUtil or mApplication. Outgoing calls go, by the saved call type, to the
 * system dialer, to a SOAP callback request on a worker thread, or to an engine VoIP call. System
 * broadcasts in onReceive drive re-registration, hold, speaker mode and Wi-Fi alarms, and call
 * records are written to local message tables so the conversation list reloads.
 */
package org.obvelia.mtsm.ui;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mtsm.litebean.Person;
import com.ixrera.mtsm.mvp.calling.CallingActivity;
import com.ixrera.mtsm.protocol.CallBySoap;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.service.SipOnlineService;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ComingCall;
import com.ixrera.mtsm2.mobile.chat.IvpnCallOutSrceeUI;
import com.ixrera.mtsm2.sip.util.SipCallback;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.yiqiao.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.obvelia.media.RtpStreamReceiver;
import org.obvelia.media.RtpStreamSender;
import org.obvelia.mtsm.LoginListener;
import org.obvelia.mtsm.ObveliaEngine;
import org.obvelia.net.NetType;
import org.obvelia.net.NetUtil;

public class Receiver extends BroadcastReceiver {
    /**
     * Static logger used by every static method; it is keyed to the BroadcastReceiver class name
     * rather than to this class.
     */
    private static Logger logger = Logger.getLogger(
            BroadcastReceiver.class.getName());
    /**
     * Per-instance logger, used only from onReceive.
     */
    private Logger log = Logger.getLogger(getClass().getName());
    /**
     * Set by broadcastCallStateChanged when music was active as a call left idle, and cleared once
     * the return to idle has been handled.
     */
    static boolean was_playing;
    static final String ACTION_SIGNAL_STRENGTH_CHANGED = "android.intent.action.SIG_STR";
    static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
    static final String ACTION_DATA_STATE_CHANGED = "android.intent.action.ANY_DATA_STATE";
    static final String ACTION_DOCK_EVENT = "android.intent.action.DOCK_EVENT";
    static final String ACTION_DEVICE_IDLE = "com.android.server.WifiManager.action.DEVICE_IDLE";
    static final String ACTION_SCO_AUDIO_STATE_CHANGED = "android.media.SCO_AUDIO_STATE_CHANGED";
    static final String ACTION_VPN_CONNECTIVITY = "vpn.connectivity";
    static final String ACTION_EXTERNAL_APPLICATIONS_AVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";
    static final String ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE";
    static final String EXTRA_SCO_AUDIO_STATE = "android.media.extra.SCO_AUDIO_STATE";
    static final String METADATA_DOCK_HOME = "android.dock_home";
    static final String EXTRA_DOCK_STATE = "android.intent.extra.DOCK_STATE";
    static final String CATEGORY_DESK_DOCK = "android.intent.category.DESK_DOCK";
    static final String CATEGORY_CAR_DOCK = "android.intent.category.CAR_DOCK";
    static final int EXTRA_DOCK_STATE_DESK = 1;
    static final int EXTRA_DOCK_STATE_CAR = 2;
    static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
    /**
     * Starts at once, vibrates 1000 ms and pauses 1000 ms; onState passes repeat index 1, so the
     * vibration loops until stopRingtone cancels it.
     */
    static final long[] vibratePattern = new long[] { 0, 1000, 1000 };
    /**
     * Values held in curcall_type. onState gives CALL_RECPLAY its own branch and treats every
     * other value through the VoIP branch.
     */
    public static final int CALL_UNVALID = -1, CALL_RECPLAY = 1, CALL_VOIP = 2, CALL_IVPN = 3,CALL_VOIPNOSCREEN = 4;
    static Vibrator v;
    /**
     * wakeLock is the partial lock held by registerThread while it waits; wl is the screen-bright
     * lock held while an incoming call rings.
     */
    static PowerManager.WakeLock wakeLock, wl;
    public static Ringtone oRingtone;
    public static ObveliaListener listener_video;
    /**
     * Last state passed to onState (0 idle, 1 incoming, 2 outgoing, 3 connected, 4 hold); startdd,
     * startivpncall and startrecplay start nothing unless it is 0.
     */
    public static int call_state = 0;
    /**
     * Reset to -1 by onState on every non-idle state in the VoIP branch.
     */
    public static int call_end_reason = -1;
    /**
     * Each stays -1 until the matching dock, headset or SCO broadcast arrives; bluetooth is reset
     * to -1 at the start of every VoIP call.
     */
    public static int docked = -1, headset = -1, bluetooth = -1;
	/**
	 * Context for every system service, intent and broadcast in this class; onReceive and
	 * initApplication fill it.
	 */
	public static Context mContext;
	private static SharePreferenceUtil mSpUtil = null;
	public static boolean isautoLogin = false ;   //标志网络恢复时是否要重试注册
	public static boolean isLogin = false;
	public static boolean isLogin0 = false;        //标志主线路的状态
	/**
	 * isLogin() needs both line flags; setIsLogin only sets them to true.
	 */
	public static boolean isLogin1 = true;  		//标志备用线路的状态
	public static registerThread regThread = null;    //定时注册线程
	/**
	 * Bumped by each ivpncall and sent in YQSipMsg; as a short it wraps from 32767 to -32768.
	 */
	public static short lastivpnlocalseq= 0;         //上次ivpnlocal的序号
	/**
	 * Reset to -1 by each ivpncall and filled by setserverivpncallid only for a reply carrying the
	 * latest sequence number.
	 */
	public static int serverivpncallid = -1;                 //服务器返回的呼叫主键
	public static int curcall_type = -1;         //1：录音呼叫 2：voip 呼叫 3：ivpn 呼叫
	/**
	 * Number of the current or last call; setLastcnumber clears it after 50 s and
	 * getLastcnumber(true) consumes it.
	 */
	public static String lastcnumber = "";        //记录最后的号码
    public static String lastcallcnumber = "";        //记录最后的呼叫号码
	/**
	 * Non-null while a callout screen opened by this class may be showing; endIvpncallSrceen
	 * finishes that screen and resets it.
	 */
	public static Intent ivpnCalloutIntent = null;        
	public static int waitConfResponse = -1;
	
	public static String MWI_account;
	public static final int MWI_NOTIFICATION = 1;
	/**
	 * Elapsed-realtime time in ms at which the current registration expires, or 0 when none is
	 * tracked.
	 */
	public static long expire_time;
    /**
     * Notification ids passed to notify and cancel; onText treats ids at or above
     * REGISTER_NOTIFICATION as status rows.
     */
    public static final int CALL_NOTIFICATION = 2,
    MISSED_CALL_NOTIFICATION = 3,
    AUTO_ANSWER_NOTIFICATION = 4,
    REGISTER_NOTIFICATION = 5;
    
    public static final int CALLOUT_TYPE_VOIP=0;
    public static final int CALLOUT_TYPE_IVPN=2;
    
    /**
     * Last EXTRA_STATE from a system phone-state broadcast; code here treats null the same as
     * "IDLE".
     */
    public static String pstn_state;
    public static long pstn_time;
    /**
     * Last state and number sent by broadcastCallStateChanged, replayed when it is called with a
     * null state.
     */
    private static String laststate;
    private static String lastnumber;
    
    private static MtsmApplication mApplication ;
    public static ObveliaEngine mObveliaEngine=null;
    
    /**
     * Creates the engine on first use; the method lock keeps two concurrent first calls from
     * building two engines.
     */
    public synchronized static ObveliaEngine engine(Context context) {
    	if(mObveliaEngine == null) {
    		mObveliaEngine = new ObveliaEngine();
    	}
    	
    	return mObveliaEngine;
    }
    
    public static void initApplication(Context context) {
    	// A receiver-restricted context, such as the one onReceive gets, can't register receivers
    	// or bind services. It is kept only until any other context arrives, and any other context
    	// always replaces the stored one.
    	if(mContext == null || !context.getClass().getName().contains("ReceiverRestrictedContext")) mContext = context;
    	if (mObveliaEngine == null) {
    		mObveliaEngine = new ObveliaEngine();
    	}
        // mSpUtil is read by SendNetType, startsupcall, startivpncall, ivpncall, onText and
        // onReceive, so those rely on this call having run.
        mApplication = MtsmApplication.getInstance();
        mSpUtil = MtsmApplication.getInstance().getSpUtil();

    }
    
    public static void ExceptioninitApplication(Context context) {
    	startLogin(context);
    }
    
    /**
     * Reports only whether the engine exists; no login is attempted here.
     */
    public static boolean startApplication() {
    	logger.info("Receiver.java setLoginInfo");
    	if (mObveliaEngine == null) {
    		logger.info("Receiver.java setLoginInfo mObveliaEngine is null");
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * On the first call, initApplication creates the engine, the listener is attached before
     * StartEnergy so start-up events can reach it, and the engine starts. Later calls attach the
     * listener and run CheckEngine. Either way RegisterService gets a start command; startService
     * on a running service only delivers another command.
     */
    public static boolean startLogin(Context context, LoginListener lui) {
    	
    	if (mObveliaEngine == null) {
    		initApplication(context);
    		setLoginUI(lui);
    		mObveliaEngine.StartEnergy();
    	} else {
    		setLoginUI(lui);
    		mObveliaEngine.CheckEngine();
    	}
    	
    	Intent intentService = new Intent(context, RegisterService.class);
    	context.startService(intentService);
    	
    	return true;
    }
    
    /**
     * Same sequence as the listener overload, but leaves whatever login listener is already set on
     * the engine.
     */
    public static boolean startLogin(Context context) {
    	if (mObveliaEngine == null) {
    		initApplication(context);
    		mObveliaEngine.StartEnergy();
    	} else {
    		mObveliaEngine.CheckEngine();
    	}
    	
    	Intent intentService = new Intent(context, RegisterService.class);
    	context.startService(intentService);

    	return true;
    }
    
    /**
     * halt stops SipOnlineService and the engine first; since halt keeps the engine object, the
     * restart normally goes through CheckEngine.
     */
    public static boolean reLogin(Context context) {
    	halt();
    	if (mObveliaEngine == null) {
    		initApplication(context);
    		mObveliaEngine.StartEnergy();
    	} else {
    		mObveliaEngine.CheckEngine();
    	}

    	Intent intentService = new Intent(context, RegisterService.class);
    	context.startService(intentService);
    	
    	return true;
    }
  
    /**
     * Returns false only when no engine exists; the engine's own result is not checked.
     */
    public static boolean keepAlive() {
    	if (mObveliaEngine != null) {
    		mObveliaEngine.keepAlive();
    	} else {
    		return false;	
    	}
    	return true;
    }
    
    public static void setLoginUI(LoginListener lui) {
    	if (mObveliaEngine != null) mObveliaEngine.setLoginUI(lui);
    }
    
    public static void clearLoginUI() {
    	logger.info("Receiver.java clearLoginUI");
    	if (mObveliaEngine != null) mObveliaEngine.clearLoginUI();
    }
    
    /**
     * SipOnlineService is stopped even when there is no engine, in which case the method still
     * returns false.
     */
    public static boolean halt() {
    	UIUtils.getContext().stopService(new Intent(UIUtils.getContext(), SipOnlineService.class));
    	if (mObveliaEngine != null) {
        	mObveliaEngine.halt();
        } else {
        	return false;	
        }
    	return true;
    }
    
    /**
     * True only when an engine exists and reports itself registered.
     */
    public static boolean isRegistered() {
    	if (mObveliaEngine != null) {
        	if (!mObveliaEngine.isRegistered()) return false;
        } else {
        	return false;	
        }
    	
    	return true;
    }
    
    public static boolean isLogin() {
    	// Non-short-circuit & evaluates both flags; the result is true only when the main and
    	// backup lines are both marked logged in.
    	return isLogin0 & isLogin1;
    }
    
    /**
     * Index 0 marks the main line and index 1 the backup line; any other index changes nothing.
     */
    public static void setIsLogin(int index) {
    	switch(index) {
    	case 0:
    		isLogin0 = true;
    		break;
    	case 1:
    		isLogin1 = true;
    		break;
    	}
    }
    
    /**
     * Sends the current network type to "BKSvr" on the given line: nNetType is 1 on Wi-Fi and 0
     * otherwise. It is packed with the stored corp and user ids into a YQSipMsg, serialised into a
     * 556-char buffer and sent as text. Integer.parseInt throws NumberFormatException when either
     * stored id is not numeric.
     */
    public static void SendNetType(int index) {
        NetType nt = NetUtil.netConnectType(mContext);
        int nNetType = 0;
        if (nt.isWifiNet()) {
        	nNetType = 1;
		}
    	//通知服务器网络状态
		YQSipMsg sipmsg = new YQSipMsg(lastivpnlocalseq, (short) 0,
				Integer.parseInt(mSpUtil.getCorpId()),
				2097, Integer.parseInt(mSpUtil.getUserId()), nNetType, "");
		char[] szText = new char[556];
		sipmsg.YQBinToText(szText, 556);
        String szMsg = String.valueOf(szText);
        sendSipMsg(index, "BKSvr", szMsg );
    }
    
    /**
     * Runs the full startLogin path with the UIUtils context and always returns true.
     */
    public static boolean register() {
    	startLogin(UIUtils.getContext());
       	return true;
    }
    
    /**
     * Unregisters every line from 0 to ObveliaEngine.LINES - 1.
     */
    public static boolean unregister() {
    	if (mObveliaEngine != null) {
    		for (int i = 0; i < ObveliaEngine.LINES; i++)
    			mObveliaEngine.unregister(i);
        } else {
        	return false;	
        }
    	
    	return true;
    }
    
    /**
     * Each call starts a new thread that clears lastcnumber 50 s later; the threads are never
     * cancelled.
     */
    public static void setLastcnumber(String db) {
    	lastcnumber = db;
    	logger.info("db================"+db);
    	Thread thread1 = new Thread(timeClear);  
    	thread1.start(); // 启动新线程  
    }
    public static String getLastcnumber(boolean cleannum) {
    	String sTemp = lastcnumber;
    	// When cleannum is true the number is consumed, so a second call returns an empty string.
    	if(true == cleannum)  lastcnumber = "";
    	return sTemp;
    }
    public static boolean sendSipMsg(String to, String msg) {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.sendMessage(0, msg, to);
        } else {
        	return false;	
        }
    	return true;
    }
    
    public static boolean sendSipMsg(int index, String to, String msg) {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.sendMessage(index, msg, to);
        } else {
        	return false;	
        }
    	return true;
    }
    
    public static boolean sendDTMF(char c) {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.sendDTMF(c);
        } else {
        	logger.info("sendDTMF fail");
        	return false;	
        }
    	return true;
    }
    
    /**
     * Passes the target number to the engine's transfer; returns false only when there is no
     * engine.
     */
    public static boolean transfer(String number) {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.transfer(number);
        } else {
        	logger.info("sendDTMF fail");
        	return false;	
        }
    	return true;
    }
    
    public static boolean answercall() {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.answercall();
        } else {
        	return false;	
        }
    	return true;
    }
    
    public static boolean speaker(int mode) {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.speaker(mode);
        } else {
        	logger.info("speaker fail");
        	return false;	
        }
    	return true;
    }
    
    /**
     * Branches on the saved call type: 0 dials through the system with ACTION_CALL and logs an
     * outgoing record, 1 requests a callback on a worker thread, and 2 places an engine VoIP call.
     * Any other type does nothing. The method always returns true, so callers learn of failures
     * only through the toasts.
     */
    public static boolean startcall(String target_url, boolean bEarly, String dest_servers) {
    	SharePreferenceUtil sharePreferenceUtil = MtsmApplication.getSharePreferenceUtil();
    	lastcallcnumber = target_url; // the dial pad redials it
    	 switch (sharePreferenceUtil.getCallType()) {
         case 0: // 手机直拨
         	Intent mobilecall=new Intent(
                     Intent.ACTION_CALL,
                     Uri
                             .parse("tel:" + target_url));
         	mobilecall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         	// Uses mContext, so initApplication must already have run; ACTION_CALL also needs the
         	// CALL_PHONE permission.
         	mContext.startActivity(mobilecall);
         	writelocaltelrecord(target_url,0);
         	break;
         case 1: // 回拨
         	callBack(target_url);
         	break;
         case 2: // voip
        	 if (mObveliaEngine == null) {
                 UIUtils.makeToakt(UIUtils.getString(R.string.sip_outline_warning));
             }else{
                 // The call window (speaker, keypad) and onState(2) need the type and number.
                 curcall_type = CALL_VOIP;
                 lastcnumber = target_url;
                 // The call window opens only when the engine accepts the call; otherwise only a
                 // toast appears.
                 if(mObveliaEngine.call(target_url,bEarly,dest_servers)) {
                     UIUtils.makeToakt(UIUtils.getString(R.string.calling_state));
                     BroadcastManager.openCallintActivity(target_url);
                 }else{
                     UIUtils.makeToakt(UIUtils.getString(R.string.call_failed));
                 }
             }
         	break;
    	 } 
    	return true;
    }
    
    /**
     * Same as the other overload, except that the callback carries orderid and VoIP dials with a
     * leading "0". For example, target "8001" dials "08001", while lastcnumber and the call window
     * keep "8001".
     */
    public static boolean startcall(String target_url, boolean bEarly, String dest_servers, int orderid) {
    	SharePreferenceUtil sharePreferenceUtil = MtsmApplication.getSharePreferenceUtil();
    	lastcallcnumber = target_url;
    	 switch (sharePreferenceUtil.getCallType()) {
         case 0: // 手机直拨
         	Intent mobilecall=new Intent(
                     Intent.ACTION_CALL,
                     Uri
                             .parse("tel:" + target_url));
         	mobilecall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         	mContext.startActivity(mobilecall);
         	writelocaltelrecord(target_url,0);
         	break;
         case 1: // 回拨
         	callBack(target_url,orderid);
         	break;
         case 2: // voip，号码前加 0
        	 if (mObveliaEngine == null) {
                 UIUtils.makeToakt(UIUtils.getString(R.string.sip_outline_warning));
             }else{
                 String voipTarget = "0" + target_url;
                 curcall_type = CALL_VOIP;
                 lastcnumber = target_url;
                 if(mObveliaEngine.call(voipTarget,bEarly,dest_servers)) {
                     UIUtils.makeToakt(UIUtils.getString(R.string.calling_state));
                     BroadcastManager.openCallintActivity(target_url);
                 }else{
                     UIUtils.makeToakt(UIUtils.getString(R.string.call_failed));
                 }
             }
         	break;
    	 } 
    	return true;
    }
    
	/**
	 * Reports a SIP request result by posting IVPN_CALL_SUCCESS or IVPN_CALL_FAULT to mHandler
	 * rather than acting on the calling thread.
	 */
	private static class IvpnCallCallback implements SipCallback {
		@Override
		public void success() {
			mHandler.sendEmptyMessage(IVPN_CALL_SUCCESS);
		}

		@Override
		public void fault() {
			mHandler.sendEmptyMessage(IVPN_CALL_FAULT);
		}
	}
	
	/**
	 * 代答：号码为空时呼叫 *34# 同组代答，否则呼叫 *33*号码 指定代答
	 * @param target_url
	 * @return
	 */
    public static boolean startdd(String target_url) {
    	// Call pickup is refused while any call is in progress; the caller sees false.
    	if(Receiver.call_state != 0) {
    		 logger.info("startcall call_state=" + Receiver.call_state);
    		 return false;
        }        
    	if (mObveliaEngine != null) {
    		//判断是否有代答取分机的权限
    		SubnumberDao SubDao = new SubnumberDao();
   		 	// The user's own extension record carries the pickup rights; when it is missing, a
   		 	// toast is shown and the method returns true.
   		 	Subnumber sub = SubDao.getSubByTel(MtsmApplication.getSharePreferenceUtil().getUserFjh());
   		 	if(null == sub){
   		 		Toast.makeText(mContext, "代答取分机权限出错。", 1).show();
   	    		logger.info("startcall call fail");
   	    		return true;
   		 	} 
   		 	// CALLOUT_TYPE_IVPN is 2, the same value as CALL_VOIP, so onState takes its VoIP
   		 	// branch for this call.
   		 	curcall_type = CALLOUT_TYPE_IVPN;
   		 	if( target_url.isEmpty() ){
   		 		// An empty target means group pickup, which needs getCpg() above 0.
   		 		if(sub.getCpg()<=0){
   		 	    	Toast.makeText(mContext, "您沒有同组代答的权限！", 1).show();
   		    		logger.info("startdd call fail");
   		    		return false;
   		    	}
   		 		target_url = "*34#";
   		 	}else{
   		 		// 1 << 22 is 4194304; directed pickup needs that bit set in the extension's
   		 		// service mask.
   		 		int  RetVal = 1;
   		 		RetVal = RetVal<<22;
   		 		if((sub.getService()&RetVal)==0) {
   		 	    	Toast.makeText(mContext, "您沒有指定代答的权限！", 1).show();
   		    		logger.info("startdd call fail");
   		    		return false;
   		    	}
 				target_url = "*33*" + target_url;
   		 	}   		 	
    		// Early media is requested and no destination server is given; the engine's result is
    		// ignored.
    		mObveliaEngine.call(target_url,true,"");
        } else {
        	// Without an engine the user sees a toast, yet the method still returns true.
        	Toast.makeText(mContext, "程序startcall异常，请重新登录。", 1).show();
    		logger.info("startcall call fail");
        }
    	return true;
    }
    
    //外网呼叫
    public static boolean startivpncall(String target_url) {
    	// External calls are refused while another call is in progress.
    	if(Receiver.call_state != 0) {
    		 logger.info("startcall call_state=" + Receiver.call_state);
    		 return false;
        }
    	String src_url = target_url;
    	SubnumberDao subDao = new SubnumberDao();
        // When the dialled number maps to an extension of dntype 1 or 32, the extension's own
        // number is dialled instead. A leading '9' is dropped, then the '0' of a leading "01"
        // unless it is "010": "9013812345678" becomes "013812345678" and then "13812345678". The
        // stripped number needs at least two characters, and three when it starts with "01", or
        // substring throws.
        Subnumber subnub = subDao.getSubByTel2(target_url);
        if( subnub !=null && (subnub.getDntype() == 1 || subnub.getDntype() == 32) ) {
            target_url = subnub.getSublnub();
            if(target_url.charAt(0) == '9') target_url = target_url.substring(1);
            if(target_url.substring(0, 2).equals("01") && !target_url.substring(0, 3).equals("010")) target_url = target_url.substring(1);
        }
        Subnumber callersub = subDao.getSubByTel2(mSpUtil.getMbNumber());
        if(callersub!=null&&callersub.getDntype() == 1) {
        }else if (callersub!=null&&callersub.getDntype() == 32) {
		}else{
		}
    	if (mObveliaEngine != null) {
			lastcnumber = target_url;
			curcall_type = CALL_IVPN;
    		// The original and mapped numbers both go on; bSeverCall 1 makes ivpncall request the
    		// call from the server.
    		ivpncall(src_url, target_url,1);
        } else {
        	Toast.makeText(mContext, "程序startivpncall异常，请重新登录。", 1).show();
    		logger.info("startcall call fail");
    		return false;
        }
        
    	return true;
    }
    
    //录音状态下的呼叫一
    public static boolean startrecplay(String target_url, boolean bEarly, String dest_servers) {
    	// Only when idle and with an engine: curcall_type becomes CALL_RECPLAY, so onState uses
    	// its recording branch. True is returned whatever engine.call reports.
    	if(Receiver.call_state == 0) {
    		if (mObveliaEngine != null) {
    			curcall_type = CALL_RECPLAY;
            	mObveliaEngine.call(target_url,bEarly,dest_servers);
            	return true;
            } else {
        		logger.info("startcall call fail");
            }
        }
    	return false;
    }
    
    //录音状态下的呼叫二
    public static boolean startsupcall(boolean bUp) {
    	String dest_servers;
    	if(bUp) dest_servers = mSpUtil.getUserFjh() + "@#61#";
    	else dest_servers = mSpUtil.getUserFjh() + "@*61*" + mSpUtil.getMbNumber() + "#";
    	YQSipMsg sipmsg = new YQSipMsg(lastivpnlocalseq, (short) 0,
				Integer.parseInt(mSpUtil.getCorpId()),
				2089, 0, 0, dest_servers);
		char[] szText = new char[556];
		sipmsg.YQBinToText(szText, 556);
  
		
		String szMsg = String.valueOf(szText);
		sendSipMsg("BKSvr", szMsg );
		logger.info("startsupcall call fail");
    	return false;
    }
    
    //记录服务器返回的呼叫id
    public static void setserverivpncallid(int localseq,int callid){
    	// A reply is accepted only when its sequence number equals the latest one sent, so a late
    	// reply to an earlier request leaves serverivpncallid unchanged.
    	logger.info("setserverivpncallid callid=" + callid + "localseq=" + localseq + "lastivpnlocalseq=" + lastivpnlocalseq);
    	if( lastivpnlocalseq == localseq){
    		logger.info("==============setserverivpncallid serverivpncallid=" + serverivpncallid);
    		serverivpncallid = callid;
    	}
    }
    
    //向服务器发送呼叫信息
    public static boolean ivpncall(String src_dest,String dest,int bSeverCall) {
    	// Clearing the call id and bumping the sequence number before the request makes
    	// setserverivpncallid reject replies to the previous request.
    	serverivpncallid = -1;
		lastivpnlocalseq++;
		// With bSeverCall 0 only the counters change. Otherwise a worker thread requests the call
		// from the server and opens the callout screen with "telin" set to dest only if the
		// request succeeds.
		if (bSeverCall != 0){
			Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					CallBySoap call = new DataFromSoap();
					boolean callout = call.Callout(dest);
					if (callout) {
						ivpnCalloutIntent = new Intent(mContext, IvpnCallOutSrceeUI.class);
						ivpnCalloutIntent.putExtra("telin", dest);
						ivpnCalloutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(ivpnCalloutIntent);
					} else {
						UIUtils.makeToakt("呼叫失败");
					}
				}
			});
			thread1.start();
		}
		return true;
    }
    //向服务器发送呼叫信息
    public static boolean ivpncall(String src_dest,String dest,int bSeverCall,int orderid) {
    	// Unlike the other overload, the callout screen opens at once on the calling thread,
    	// without waiting for the server request that runs on the worker thread.
    	serverivpncallid = -1;
		String corpid = mSpUtil.getCorpId();
		String userid = mSpUtil.getUserId();
		String mymobile =mSpUtil.getLoginId();
		String mymb =mSpUtil.getMbNumber();
		ContactDao dao = new ContactDao();
		Contact perContact = dao.getContactByTel(src_dest);
		String destuserid = "";
		if(perContact!=null){
			 destuserid = dao.getUseridByPid(perContact.getPid());
		}
		String dest_servers ;
		if (destuserid == null || destuserid.equals("null") || destuserid.length() <=0) {
			dest_servers = String.format("%s %s", dest,mymobile);
		}else{
			dest_servers = String.format("%s %s", dest,mymobile);
		}
		// The sequence number is bumped after the call id reset, as in the other overload.
		lastivpnlocalseq++;
		if (bSeverCall != 0) {
			Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					CallBySoap call = new DataFromSoap();
					call.Callout(dest,orderid);
				}
			});
			thread1.start();
			ivpnCalloutIntent = new Intent(mContext, IvpnCallOutSrceeUI.class);
			ivpnCalloutIntent.putExtra("telin",dest);
			ivpnCalloutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(ivpnCalloutIntent);
		}
		return true;
    }
    
    /**
     * Records a call to target in the message tables. The conversation title is matched, in order,
     * to a contact with that number, to a contact for the extension found by getSubBySubL, or else
     * to the raw number with ttype 2.
     */
    private static void uploadData(String target, String myNumber){
    	MsgP2PDao dao = new MsgP2PDao();
    	ContactDao cdao = new ContactDao();
    	MsgTitleDao mtdao = new MsgTitleDao();
    	SubnumberDao sdao = new SubnumberDao();

    	MsgTitle title = new MsgTitle();
    	MsgP2P p2p = new MsgP2P();
    	p2p.setRidx(0);
    	String content ="";
    	Subnumber subn = sdao.getSubByTel2(target);
		// The remark is prefixed "内线" (internal line) when the number matches an extension, and
		// "外线" (external line) otherwise.
		if(subn!=null){
			content = "内线" + content;
		}else{
			content = "外线" + content;
		}
    	
    	
    	Contact c = cdao.getContactByTel(target);//获取联系人
		if(c!=null){
			p2p.setTtype(1);
			p2p.setTid(c.getPid()+"");
			p2p.setMid(-1);
			title.setTtype(1);
			title.setTid(c.getPid()+"");
		}else{
			Subnumber subnumber = new SubnumberDao().getSubBySubL(target);//取分机
			if(null!=subnumber){
				String sub = subnumber.getSubnub();
				Contact subContact = cdao.getContactByTel(sub);
				if(null!=subContact){
					p2p.setTtype(1);
					p2p.setTid(subContact.getPid()+"");
					p2p.setMid(-1);
					title.setTtype(1);
					title.setTid(subContact.getPid()+"");
				}else{
					p2p.setTtype(2);
					p2p.setTid(target);
					p2p.setMid(-1);
					
					title.setTtype(2);
					title.setTid(target);
				}
			}else{
				p2p.setTtype(2);
				p2p.setTid(target);
				p2p.setMid(-1);
				
				title.setTtype(2);
				title.setTid(target);
			}
		}
		
		// Unlike writelocaltelrecord, this path keeps the previous unread count instead of raising
		// it.
		title.setMid(-1);
		title.setUpdatetime(UIUtils.getDate());
		title.setRemark(content);
		MsgTitle mt = mtdao.getTitle(title.getTtype(),title.getTid());
		title.setNewcount(mt==null?0:mt.getNewcount());
		title.setCreatems(System.currentTimeMillis());
		// Delete then save replaces any title with the same tid and ttype; the unread count was
		// read beforehand, so it survives the replacement.
		mtdao.delByTid(title.getTid(),title.getTtype());
		// A title with an empty tid is only deleted, never saved.
		if(null!=title.getTid()&&!"".equals(title.getTid())) mtdao.saveOrUpdate(title);

		// The record stores target as numberl and the caller's own number as numberr, with zero
		// duration and fee.
		p2p.setCalltype(2);
		p2p.setFlag(1);
		p2p.setNumberl(target);
		p2p.setNumberr(myNumber);
		p2p.setStime(UIUtils.getDate());
		p2p.setDur(0);
		p2p.setFee(0.0);
		p2p.setCreatems(System.currentTimeMillis());
		
		
		dao.saveOrUpdate(p2p);
    }
    public static void endIvpncallSrceen()
    {
		// Acts only when this class opened the screen and the screen's static instance is still
		// set.
		if (null != ivpnCalloutIntent && null != IvpnCallOutSrceeUI.instance) {
			IvpnCallOutSrceeUI.instance.finish();
			ivpnCalloutIntent = null;
		}
    }
    /**
     * Asks the engine to reject or end the call and clears curcall_type; returns false only when
     * there is no engine.
     */
    public static boolean endcall() {
    	if (mObveliaEngine != null) {
        	mObveliaEngine.rejectcall();
        	curcall_type = -1;
        } else {
        	return false;	
        }
    	
    	return true;
    }

    /**
     * Sleeps 50 s on its own thread and then clears lastcnumber; an interruption skips the
     * clearing.
     */
    static Runnable timeClear = new Runnable() {
        @Override
        public void run() {
        	try {
				Thread.sleep(50 * 1000);
				lastcnumber = "";
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            
        }
    };
    
    static Runnable waitcallid = new Runnable() {
        @Override
        public void run() {
        	try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            
        }
    };
    

    public static void replayMbData(int corpid,int param1,int param2) {
		YQSipMsg sipmsg = new YQSipMsg((short) 0, (short) 0,corpid,
				2082, param1, param2, "");
		logger.info("replayMbData  param1= " + param1 + " param2=" + param2);
		System.out.println("replayMbData  param1= " + param1 + " param2=" + param2);
		char[] szText = new char[556];
		sipmsg.YQBinToText(szText, 556);
		String szMsg = String.valueOf(szText);
		sendSipMsg("BKSvr", szMsg );
    }
    /**
     * Logs a call to or from telStr as a local message and refreshes its conversation title.
     * sigDir 0 marks it outgoing (flag 0, "呼出"), and any other value incoming (flag 4, "呼入"). The
     * internal/external prefix is chosen from the number before the prefix stripping below.
     */
    public static void writelocaltelrecord(String telStr,int sigDir){
    	Log.i(Receiver.class.getSimpleName(), "writelocaltelrecord");
    	MsgP2PDao dao = new MsgP2PDao();
    	ContactDao cdao = new ContactDao();
    	MsgTitleDao mtdao = new MsgTitleDao();
    	
    	com.ixrera.mtsm.litebean.MsgTitle title = new com.ixrera.mtsm.litebean.MsgTitle();
    	title.setOrderType("-1");
    	MsgP2P p2p = new MsgP2P();
    	String content ="";
    	String tel = telStr;
    	if(sigDir == 0 ){
    		content = "呼出";
    		p2p.setFlag(0);
    	}else{
    		content = "呼入";
    		p2p.setFlag(4);
    	}
    	
    	SubnumberDao sdao = new SubnumberDao();
    	Subnumber subn = sdao.getSubByTel2(tel);
		if(subn!=null){
			content = "内线" + content;
		}else{
			content = "外线" + content;
		}
		// Drops a leading '9', then the '0' of a leading "01x" when x is not '0'. For example,
		// "9013812345678" becomes "013812345678" and then "13812345678", while "9010..." keeps its
		// "010". The length check guards charAt(2).
		if( tel !=null && !"".equals(tel) && tel.charAt(0) == '9') {
		 tel = tel.replaceFirst("9", "");
		 if(tel.length()>3 && tel.charAt(0)=='0'&&tel.charAt(1)=='1'&& tel.charAt(2)!='0') tel = tel.replaceFirst("0", "");
		}    	
    	// The same three-step owner match as uploadData: direct contact, extension contact, then
    	// the raw number.
    	Contact c = cdao.getContactByTel(tel);//获取联系人
		if(c!=null){
			p2p.setTtype(1);
			p2p.setTid(c.getPid()+"");
			p2p.setMid(-1);
			title.setTtype(1);
			title.setTid(c.getPid()+"");
		}else{
			Subnumber subnumber = new SubnumberDao().getSubBySubL(tel);//取分机
			if(null!=subnumber){
				String sub = subnumber.getSubnub();
				Contact subContact = cdao.getContactByTel(sub);
				if(null!=subContact){
					p2p.setTtype(1);
					p2p.setTid(subContact.getPid()+"");
					p2p.setMid(-1);
					title.setTtype(1);
					title.setTid(subContact.getPid()+"");
				}else{
					p2p.setTtype(2);
					p2p.setTid(tel);
					p2p.setMid(-1);
					
					title.setTtype(2);
					title.setTid(tel);
				}
			}else{
				p2p.setTtype(2);
				p2p.setTid(tel);
				p2p.setMid(-1);
				
				title.setTtype(2);
				title.setTid(tel);
			}
		}
		
		title.setMid(-1);
		title.setType(1052680);
		title.setUpdatetime(DateUtil.nowDateTime());
		title.setRemark(content);
		// Finds the existing title for this ttype, tid and order type "-1"; the first match's
		// unread count plus one becomes the new count, so 2 becomes 3 and no match gives 1.
		ArrayList<com.ixrera.mtsm.litebean.MsgTitle> query = LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<com.ixrera.mtsm.litebean.MsgTitle>(com.ixrera.mtsm.litebean.MsgTitle.class)
				.where(" TTYPE=? ", title.getTtype() + "").whereAppendAnd()
				.whereAppend(" TID=? ", title.getTid()).whereAppendAnd()
				.whereAppend(" ORDERTYPE=? ", title.getOrderType()));
		int i1 =0;
		com.ixrera.mtsm.litebean.MsgTitle mt = null;
		if(query!=null&&query.size()!=0){
			mt = query.get(0);
		}
		
		i1 = (mt==null?0:mt.getNewcount());
		i1++;
		title.setNewcount(i1);
		title.setCreatems(System.currentTimeMillis());
		PersonDao personDao = new PersonDao();
		// If the user has this very conversation open, the unread count is reset to 0;
		// mApplication must already be set by initApplication.
		if(null!=mApplication.getOpenChat() && mApplication.getOpenChat().getTtype() == p2p.getTtype() && p2p.getTid().equals(mApplication.getOpenChat().getTid())){
			title.setNewcount(0);
		}
		

		String personNameByPid = personDao.getPersonNameByPid(title.getTid());
		
		// 未查到姓名时按偏移后的id再查一次
		if(null == personNameByPid || personNameByPid.isEmpty()){
			personNameByPid = null;
			try{
				// A non-numeric tid makes parseInt throw, the name stays null, and the person is
				// shown as "未知" (unknown).
				personNameByPid = personDao.getPersonNameByPid(String.valueOf(Integer.parseInt(title.getTid()) + UIUtils.getInteger(R.integer.consumer_id_increment)));
			}catch(Exception e){

			}
		}
		Person p = new Person();

		p.setName(null==personNameByPid?"未知":personNameByPid);
		try{
			// A non-numeric tid leaves the Person's id at its default.
			p.setId(Integer.parseInt(title.getTid()));
		}catch(Exception e){} 
		title.pserson = p;
		AddressUpdataUtils.updateMsgTitle(title);
		
		p2p.setMsgtype(1052680);
		p2p.setCalltype(1052680);
		p2p.setCallid(0);
		p2p.setNumberl(tel);
		// Both number fields hold the stripped number, unlike uploadData, which stores the
		// caller's own number on the right.
		p2p.setNumberr(tel);
		p2p.setStime(DateUtil.nowDateTime());
		p2p.setDur(0);
		p2p.setFee(0.0);
		p2p.setCreatems(System.currentTimeMillis());
		p2p.setFpath(null);
		dao.saveOrUpdate(p2p);
		// The record is pushed to the chat screen only while some chat is open; the conversation
		// list reloads in every case.
		if(null!=mApplication.getOpenChat()){
			BroadcastManager.msg2ChatUI(p2p);
		}
		BroadcastManager.huihuaReload();
    }
	public static void stopRingtone() {
		// Vibration is cancelled first. The field is cleared before stop, so later callers see no
		// ringtone even if stop is slow.
		if (v != null) v.cancel();
		if (oRingtone != null) {
			Ringtone ringtone = oRingtone;
			oRingtone = null;
			ringtone.stop();
		}
	}
	
	public static void onExitBySever(){
		// Broadcasts a fixed custom action telling listeners the account was logged out from
		// elsewhere.
		Intent intent3=new Intent("android.intent.action.USER_LOGOUT_BYELSEWHERE");
		mContext.sendBroadcast(intent3);		
	}
	
	// state: 0 空闲, 1 来电, 2 呼出, 3 通话中, 4 保持
	public static void onState(int state,String caller) {
		// Recording calls turn the speaker on when connected (3) and off when idle (0). Idle and
		// hold (4) end recording mode, so later states take the VoIP path.
		if (curcall_type == CALL_RECPLAY) {
			call_state = state;
			call_state = state;
			switch (call_state) {
			case 0:
				// Idle in recording mode clears the phone state, stops ringback and record
				// playback and turns the speaker off.
				broadcastCallStateChanged("IDLE",null);
				RtpStreamReceiver.ringback(false);
				BroadcastManager.playRecordStop();
				AudioManager am2 = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				am2.setSpeakerphoneOn(false);
				curcall_type = CALL_UNVALID;
				break;
			case 3:
				RtpStreamReceiver.ringback(false);
				AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				am.setSpeakerphoneOn(true);
				BroadcastManager.playRecordStart();
				break;
			case 4:
				curcall_type = CALL_UNVALID;
				break;
			case 1:
				break;
			case 2:
				break;
			}
		} else {
			// In the VoIP branch a repeated state is ignored entirely, including the ringback
			// stop.
			if (call_state != state) {
	   			if (state != 0) call_end_reason = -1;
	   			call_state = state;
	   			switch (call_state) {
	   			case 0:
	   				// Idle cancels the in-call notification (null text cancels), ends video, stops
	   				// ringing and releases the screen lock. It then closes the call window for
	   				// lastcnumber and calls listen on the engine.
	   				broadcastCallStateChanged("IDLE",null);
	   				onText(CALL_NOTIFICATION, null, 0, 0); 
	   				if (listener_video != null) listener_video.onHangup();	   				
	   				stopRingtone();
	   				if (wl != null && wl.isHeld()) wl.release();
	   					
	   				BroadcastManager.callStop();
	   				BroadcastManager.closeCallintActivity(lastcnumber);
	   					
	   	            engine(mContext).listen();
	   				break;
	   			case 1:
	   				enable_wifi(true);
	   				// Every incoming call is typed as VoIP, and the RTP loss and late counters are
	   				// reset for it.
	   				curcall_type = CALL_VOIP;
	   				RtpStreamReceiver.late = 0;
	   	   			RtpStreamReceiver.loss = 0;
	   	   			RtpStreamReceiver.lost = 0;
	   	   			RtpStreamReceiver.good = 0;
					RtpStreamReceiver.speakermode = speakermode();
					bluetooth = -1;
					// caller must be non-null in the incoming state, or toString throws.
					String text = caller.toString();
					// Takes the user part of a SIP URI. Example: "\"8001\" <sip:98001@host>" gives
					// "98001". Then, for text longer than 4 characters, a leading '9' is dropped,
					// giving "8001". If the text starts with 'C' and is longer than 9 characters,
					// the first 10 characters are dropped, unless it is a meeting ("CONF...").
					if (text.indexOf("<sip:") >= 0 && text.indexOf("@") >=0) {
						int fjh2 = 0;
						fjh2 = text.indexOf("<sip:");
						text = text.substring(fjh2+5,text.indexOf("@"));
					}
					int textlen = text.length();
					if (textlen > 4) {
						char first = text.charAt(0);
						if (first == '9') {
							text = text.substring(1);
						}

						// first and textlen are taken before the '9' strip. A number that started
						// with '9' can't also take the 'C' branch, and the length test uses the
						// unstripped length.
						if (first == 'C' && textlen > 9 && !text.startsWith("CONF")) {
							text = text.substring(10);
						}
					}
					// When the text holds a quoted display name, only the part between the first
					// and last quote is kept.
					String text2 = text.toString();
					if (text2.indexOf("\"") >= 0) {
						text2 = text2.substring(text2.indexOf("\"") + 1,
								text2.lastIndexOf("\""));
					}
					// Also starts the 50 s timer that clears the number.
					setLastcnumber(text2);
					broadcastCallStateChanged("RINGING",text2);

					// Closes system dialogs so the incoming-call screen isn't hidden behind them.
					mContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	   				System.out.println("=========="+"receiver calling caller="+text2);
	   					
	   				AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	   				int rm = am.getRingerMode();
	   				int vs = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	   				KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);	   					
	   				if (v == null) v = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	   				// Vibrates without a ringtone when no PSTN call is active, the "auto_on"
	   				// preference is set and the screen is unlocked.
	   				if ((pstn_state == null || pstn_state.equals("IDLE")) &&
	   					PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("auto_on", false) &&
	   					!mKeyguardManager.inKeyguardRestrictedInputMode()) { 
	   					v.vibrate(vibratePattern,1);
	   				}
	   				else {
	   					// Otherwise it vibrates only when no PSTN call is active and the ringer is
	   					// in vibrate mode, or normal with vibrate-on-ring enabled.
	   					if ((pstn_state == null || pstn_state.equals("IDLE")) &&
	   						(rm == AudioManager.RINGER_MODE_VIBRATE ||
	   						 rm == AudioManager.RINGER_MODE_NORMAL &&
	   						 vs == AudioManager.VIBRATE_SETTING_ON))
	   						v.vibrate(vibratePattern,1);
	   					// The ringtone, by contrast, does not check the PSTN state; it plays
	   					// whenever ring volume is above 0. It uses the "sipringtone" preference,
	   					// defaulting to the system ringtone, and a stored empty string keeps it
	   					// silent.
	   					if (am.getStreamVolume(AudioManager.STREAM_RING) > 0) {
	   				         String sUriSipRingtone ="";
							 sUriSipRingtone = PreferenceManager.getDefaultSharedPreferences(mContext).getString("sipringtone", android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString());
								if (!TextUtils.isEmpty(sUriSipRingtone)) {
									oRingtone = RingtoneManager.getRingtone(mContext, Uri.parse(sUriSipRingtone));
									if (oRingtone != null) oRingtone.play();
								}
	   					}
	   				}
	   				logger.info("VOIP comin call "+text);
	   				// Text without "CONF" goes to normal call handling and text starting with
	   				// "CONF" to meeting handling; "CONF" elsewhere in the text reaches neither.
	   				if (text.indexOf("CONF") == -1) {
	   					ComingCall.dealCalling(mContext);
	   				} else if (text.indexOf("CONF") == 0) {
	   					ComingCall.dealMeeting(mContext, text);
	   				}
	   				// The screen lock is created once and acquired on every incoming call; states
	   				// 0 and 3 release it.
	   				if (wl == null) {
			            PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "Obvelia.onState");
	   				}
	   				wl.acquire();
	   				break;
	   			case 2:
	   				RtpStreamReceiver.late = 0;
	   				RtpStreamReceiver.loss = 0;
	   				RtpStreamReceiver.lost = 0;
	   				RtpStreamReceiver.good = 0;
					// Outgoing calls always start in in-call audio mode and cancel any missed-call
					// notification.
					RtpStreamReceiver.speakermode = AudioManager.MODE_IN_CALL;
					bluetooth = -1;
					onText(MISSED_CALL_NOTIFICATION,null,0,0);
					broadcastCallStateChanged("OFFHOOK",caller);

			        try {
			        	ContactDao cdao = new ContactDao();
			   	    	logger.info("-----Receiver.lastcnumber-----"+ lastcnumber);
			   	    	PackageManager packageManager = mContext.getPackageManager();
			   	    	// If an app with this package has a launcher activity, it is started
			   	    	// before the call window opens.
			   	    	String PACKAGE_NAME = "org.obvelia.sipua";
			   	    	Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			   	    	resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			   	    	resolveIntent.setPackage(PACKAGE_NAME);
	    		        List<ResolveInfo> resolveinfoList = packageManager
	    		.queryIntentActivities(resolveIntent, 0);
	    		    // No launcher activity matches when that app is absent; the call window still opens.
	    		    ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
	    		   	if (resolveinfo != null) {
	    		        String className = resolveinfo.activityInfo.name;
	    		        logger.info(className);
	    		        Intent appIntent = new Intent(Intent.ACTION_MAIN);
	    		        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    		        ComponentName cn = new ComponentName(PACKAGE_NAME, className);
	    		        appIntent.setComponent(cn);
	    		        mContext.startActivity(appIntent);
	    		   	}
			        	// The call window opens for lastcnumber, which startcall set before
			        	// dialling.
			        	BroadcastManager.openCallWindows(lastcnumber,2);
					} catch (Exception e) {
					e.printStackTrace();
					}
	   				break;
	   			case 3:
	   				// Connected: shows the in-call notification, stops ringing and vibration, and
	   				// releases the screen lock.
	   				broadcastCallStateChanged("OFFHOOK",null);
					progress();
					stopRingtone();
					if (wl != null && wl.isHeld())	wl.release();

					BroadcastManager.CallAnswer();
	   				break;
	   			case 4:
	   				// On hold the calling screen is brought back only if it had been started and
	   				// the PSTN phone is not ringing.
	   				onText(CALL_NOTIFICATION,R.string.card_title_on_hold,android.R.drawable.stat_sys_phone_call_on_hold,0);
					if (CallingActivity.started && (pstn_state == null || !pstn_state.equals("RINGING")))
						mContext.startActivity(createIntent(CallingActivity.class).putExtra("phoneNum", lastcnumber)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					break;
				}
				// Ringback stops after every state change handled in the VoIP branch.
				RtpStreamReceiver.ringback(false);
			}
		}
	}

    /**
     * A ResId of 0 or less gives null text, and null text cancels the notification of that type.
     */
    public static void onText(int type, int ResId, int mInCallResId, long base) {
    	String text = null;
    	if (ResId > 0) {
    		text = MtsmApplication.getInstance().getString(ResId);
    	}
    	
    	onText(type, text, mInCallResId, base);
    }
    

    
    /**
     * Posts or cancels the notification with id type. Missed calls open the call log and, when
     * notifications are enabled, blink a blue LED 125 ms on and 2875 ms off. Other ids get an
     * auto-cancel layout with their icon and text. The register status text and icon are cached so
     * they can be shown again later.
     */
    public static void onText(int type,String text,int mInCallResId,long base) {
    	if (mObveliaEngine != null && type == REGISTER_NOTIFICATION) {
    		cache_text = text;
    		cache_res = mInCallResId;
    	}
    	NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (text != null) {
    		Notification notification = new Notification();
    		notification.icon = mInCallResId;
    		if (type == MISSED_CALL_NOTIFICATION) {
    			notification.flags |= Notification.FLAG_AUTO_CANCEL;
    			notification.contentIntent = PendingIntent.getActivity(mContext, 0, createCallLogIntent(), PendingIntent.FLAG_IMMUTABLE);
    			RemoteViews missedView = new RemoteViews(mContext.getPackageName(),
    					R.layout.ongoing_call_notification);
    			missedView.setImageViewResource(R.id.icon, notification.icon);
    			missedView.setTextViewText(R.id.text1, text);
    			notification.contentView = missedView;
	    		if (mSpUtil.getNotify()) {
		    		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		    		notification.ledARGB = 0xff0000ff;
	            	notification.ledOnMS = 125;
	            	notification.ledOffMS = 2875;
	    		}
    		}
    		else {
    			switch (type) {
    			case MWI_NOTIFICATION:
    				notification.flags |= Notification.FLAG_AUTO_CANCEL;
    				notification.contentIntent = PendingIntent.getActivity(mContext, 0, createMWIIntent(), PendingIntent.FLAG_IMMUTABLE);
		    		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		    		notification.ledARGB = 0xff00ff00;
	            	notification.ledOnMS = 125;
	            	notification.ledOffMS = 2875;
					break;
    			case AUTO_ANSWER_NOTIFICATION:
    				notification.contentIntent = PendingIntent.getActivity(mContext, 0, createIntent(AutoAnswer.class), PendingIntent.FLAG_IMMUTABLE);
    				break;
    			default:
    				if (type >= REGISTER_NOTIFICATION && mObveliaEngine != null && type != REGISTER_NOTIFICATION
    						&& mInCallResId == R.drawable.sym_presence_available)
    					System.out.println("here no createIntent");
    				System.out.println("RECEIVER onText createIntent(MainUI2)");
		    		if (mInCallResId == R.drawable.sym_presence_away) {
			    		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			    		notification.ledARGB = 0xffff0000;
		            	notification.ledOnMS = 125;
		            	notification.ledOffMS = 2875;
		    		}
    				break;
    			}
   				// Every non-missed-call notification is auto-cancelled, so MWI setting the flag
   				// above changes nothing more.
   				notification.flags |= Notification.FLAG_AUTO_CANCEL;
   				RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
	    				R.layout.ongoing_call_notification);
			    contentView.setImageViewResource(R.id.icon, notification.icon);
			    // A non-zero base turns text1 into a chronometer counting from base, so "In call"
			    // shows as, for example, "In call (00:42)".
			    if (base != 0)
		        	contentView.setChronometer(R.id.text1, base, text+" (%s)", true);
    			else if (type >= REGISTER_NOTIFICATION) {
    				contentView.setTextViewText(R.id.text2, text);
    				if (mObveliaEngine != null) {
    					contentView.setTextViewText(R.id.text1, mObveliaEngine.user_profiles[0].username);
    				}
    			}
    			else
    				contentView.setTextViewText(R.id.text1, text);
    			notification.contentView = contentView;
    		}	
    		// The notification passes through UIUtils.onChannel with channel id "obvelia_status"
    		// and low importance before it is posted.
    		notification = UIUtils.onChannel(mContext, mNotificationManager, notification, "obvelia_status",
    				mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW, true);
    		mNotificationManager.notify(type, notification);
    	} else {
    		mNotificationManager.cancel(type);
    	}
    	// The guard stops recursion: updateAutoAnswer calls back into onText with
    	// AUTO_ANSWER_NOTIFICATION, which skips this step.
    	if (type != AUTO_ANSWER_NOTIFICATION) updateAutoAnswer();
    	// For ids above REGISTER_NOTIFICATION the cached register status is posted again
    	// afterwards.
    	if (mObveliaEngine != null && type >= REGISTER_NOTIFICATION && type != REGISTER_NOTIFICATION)
    		onText(REGISTER_NOTIFICATION, cache_text, cache_res, 0);
    }
    
	static String cache_text;
	static int cache_res;
	
	/**
	 * Starts at -1, so updateAutoAnswer() does nothing until another status has been set once.
	 */
	private static int autoAnswerState = -1;
	
	static void updateAutoAnswer() {
		int i = -1;
		updateAutoAnswer(i);
	}
	
	/**
	 * Acts only on a change of status: -1 removes the notification, 0 shows auto answer disabled
	 * and 1 shows it enabled. The state is stored before onText runs, so the nested call can't
	 * repeat the work.
	 */
	static void updateAutoAnswer(int status) {
		if (status != autoAnswerState) {
			autoAnswerState = status;
			switch (status) {
			case -1:
				onText(AUTO_ANSWER_NOTIFICATION,null,0,0);				
				break;
			case 0:
				onText(AUTO_ANSWER_NOTIFICATION,R.string.auto_disabled,R.drawable.auto_answer_disabled,0);
				break;
			case 1:
				onText(AUTO_ANSWER_NOTIFICATION,R.string.auto_enabled,R.drawable.auto_answer,0);
				break;
			}
		}
	}
	
	public static void registered() {
	}
	
	
	static void enable_wifi(boolean enable) {
	}

    public static void url(String opt) {
			new Thread() {
				@Override
				public void run() {
                    try {
						URL url = new URL(
								"?" + opt);
						BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                		url.openStream()));
                        in.close();

					} catch (IOException e) {
					}
				}
			}.start();
    	}
    
	/**
	 * A null state replays the last state and number. The extra named after the app marks the
	 * broadcast as this app's own, so onReceive ignores it. On the first non-idle state after
	 * idle, active music is paused and remembered. On idle it is resumed with toggle-pause only if
	 * the PSTN phone is idle too, and forgotten either way.
	 */
	static void broadcastCallStateChanged(String state, String number)
    {
	    if( state == null )
	    {
	        state = laststate;
	        number = lastnumber;   
	    }
	    
        Intent intent = new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(android.telephony.TelephonyManager.EXTRA_STATE, state);
        if(number!=null)
        {
            intent.putExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        intent.putExtra(mContext.getString(R.string.app_name), true);
        if (state.equals("IDLE")) {
        	if (was_playing) {
        		if (pstn_state == null || pstn_state.equals("IDLE"))
					mContext.sendBroadcast(new Intent(TOGGLEPAUSE_ACTION));
        		was_playing = false;
        	}
        } else {
        	AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        	if ((laststate == null || laststate.equals("IDLE")) && 
        			(was_playing = am.isMusicActive())) {
       			mContext.sendBroadcast(new Intent(PAUSE_ACTION));
        	}
        		
        }
        laststate = state;
        lastnumber = number;
    }

    public static void alarm(int renew_time, Class<?> cls) {
		Intent intent = new Intent(mContext, cls);

		// create the object
		PendingIntent sender;
		// The same intent with request code 0 yields the same PendingIntent, so cancel replaces
		// any earlier alarm for cls. A value of 0 or below only cancels.
		// Android 12 and later refuse a PendingIntent that is neither mutable nor immutable (the
		// notifications' PendingIntents in onText as well).
		sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		// get the AlarmManager service
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// renew_time is in seconds; 45 fires the wake-up alarm 45000 ms from now.
		am.cancel(sender);
		if (renew_time > 0)
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
				+ (renew_time * 1000), sender);
    }
    
	/**
	 * 0 clears the tracked expiry. A later expiry than the one already tracked is ignored, keeping
	 * the earlier renewal. Otherwise the expiry is stored and OneShotAlarm is set 15 s before it:
	 * 60 gives an alarm in 45 s, while 10 gives -5, which only cancels.
	 */
	public static synchronized void reRegister(int renew_time) {
	    if( renew_time ==0)
	        expire_time = 0;
	    else
	    {
	        if(expire_time != 0 && renew_time*1000+SystemClock.elapsedRealtime() > expire_time)
	            return;
	        
	        expire_time = renew_time*1000+SystemClock.elapsedRealtime() ;
	    }
		int i = renew_time - 15;
		try
		{
			alarm(i, OneShotAlarm.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Waits expires seconds while holding a partial wake lock, then calls expire on the engine
	 * unless stoprun was called. The constructor subtracts 15 s, so es = 60 waits 45 s.
	 */
	public static class registerThread extends Thread
	{
		boolean bRun = false;
		int expires = 60;
		long startTime = 0L;
		public registerThread(int es)
		{
			this.bRun = true;
			this.expires = es - 15;
		}
		@Override
		public void run()
		{
			acquireWakeLock();
			Logger log=Logger.getLogger(mContext.getClass().getName());
			log.info("begind reRegister renew_time=" + this.expires + "========");
			this.startTime = System.currentTimeMillis();
			// The empty loop keeps re-checking the elapsed time and the run flag until either
			// fails.
			while( System.currentTimeMillis() - this.startTime < this.expires * 1000 && bRun)
			{}
			releaseWakeLock();
			if(this.bRun)
				Receiver.engine(mContext).expire();
		}
		public void stoprun()
		{
			this.bRun =false;
		}
	}

    /**
     * Creates and acquires the lock only when none exists; releaseWakeLock nulls it, so the next
     * call builds a fresh one.
     */
    private static void acquireWakeLock() {
		if (wakeLock == null) {
			logger.info("Acquiring wake lock");
	        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mContext.getClass().getCanonicalName());
			wakeLock.acquire();
		}
    }
    
    private static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
    }

    /**
     * Explicit intent for cls within mContext.
     */
    static Intent createIntent(Class<?> cls) {
		Intent intent = new Intent();        
		intent.setClass(mContext,cls);
    	return intent;
    }
    
	/**
	 * Opens the system call log through its list MIME type.
	 */
	public static Intent createCallLogIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setType("vnd.android.cursor.dir/calls");
		return intent;
	}
    
    /**
     * Returns null unless a car or desk dock is known and the resolved activity declares
     * android.dock_home metadata as true; createHomeIntent then falls back to CATEGORY_HOME.
     */
    static Intent createHomeDockIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		if (docked == EXTRA_DOCK_STATE_CAR) {
			intent.addCategory(CATEGORY_CAR_DOCK);
		} 
		else if (docked == EXTRA_DOCK_STATE_DESK) {
			intent.addCategory(CATEGORY_DESK_DOCK);
		}
		else
				return null;
		ActivityInfo ai = intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.GET_META_DATA);
		if (ai == null)
			return null;
		if (ai.metaData != null && ai.metaData.getBoolean(METADATA_DOCK_HOME))
			intent.setClassName(ai.packageName, ai.name);
		else
			return null;
		return intent;
	}

	public static Intent createHomeIntent() {
		Intent intent;
    	if ((intent = createHomeDockIntent()) != null)
    		return intent;
        intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
    	return intent;
	}

	/**
	 * A known voicemail account is called with its "sip:" scheme rewritten to "obvelia:";
	 * otherwise the plain dialer opens.
	 */
	static Intent createMWIIntent() {
		if (MWI_account != null)
			return new Intent(Intent.ACTION_CALL, Uri.parse(MWI_account.replaceFirst("sip:", "obvelia:")));
		else
			return new Intent(Intent.ACTION_DIAL);
	}
    
    /**
     * Picks the in-call notification: speaker when the mode is normal, bluetooth when SCO is
     * connected, and in progress otherwise. A stored mode of -1 falls back to speakermode().
     */
    public static void progress() {
		if (call_state == 0)
			return;
		int m = RtpStreamReceiver.speakermode;
		if (m == -1) m = speakermode();
		if (m == AudioManager.MODE_NORMAL)
			onText(CALL_NOTIFICATION,R.string.menu_speaker,android.R.drawable.stat_sys_speakerphone,0);
		else
			if (bluetooth > 0)
				onText(CALL_NOTIFICATION,R.string.menu_bluetooth,R.drawable.stat_sys_phone_call_bluetooth,0);
			else
				onText(CALL_NOTIFICATION,R.string.card_title_in_progress,R.drawable.stat_sys_phone_call,0);
	}
    
    public static boolean isFast() {
    	return true;
    }
    
    /**
     * Always normal mode, so dock and headset changes in onReceive set the speaker to that mode.
     */
    public static int speakermode() {
    	return AudioManager.MODE_NORMAL;
    }
    
    /**
     * Converts a scan level in dBm to ASU: -73 dBm gives (−73 + 113) / 2 = 20, and a null scan
     * gives 0.
     */
    int asu(ScanResult scan) {
		return scan == null ? 0 : Math.round((scan.level + 113) / 2.0f);
    }
    
    static final int MSG_SCAN = 1;
    static final int MSG_ENABLE = 2;
    static final int MSG_HOLD = 3;

	/**
	 * Posted by IvpnCallCallback.
	 */
	static final int IVPN_CALL_SUCCESS = 4;
	static final int IVPN_CALL_FAULT = 5;
    
    static long lastscan = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that first initialises Receiver.
     * MSG_SCAN starts a Wi-Fi scan and MSG_HOLD toggles hold through the engine.
     */
    static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case MSG_SCAN:
				WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				wm.startScan();
				break;
			case MSG_ENABLE:
				enable_wifi(true);
				break;
			case MSG_HOLD:
				engine(mContext).togglehold();
				break;
			}
         }
    };
    
    /**
     * Intents with a null or empty action are ignored. The first context received becomes mContext
     * when none is set yet.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	String intentAction = intent.getAction();
    	if(StringUtils.isEmpty(intentAction)){
    		
    	}else{
    		if (mContext == null) {        
    			mContext = context;
    		}
    		if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
    			log.info("/////////////////Reveiver receive ACTION_BOOT_COMPLETED");
    			// A process started by this broadcast has not set mSpUtil yet.
    			initApplication(context);
    			// The engine is registered on boot. With auto-login on, a thread waits for the
    			// network and then opens Obvelia with "autoLogin" set.
    			engine(context).register();
    			log.info("///////autoLogin is " + mSpUtil.getAutoLogin());
    			if(mSpUtil.getAutoLogin()){
				final Context ct = context;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Polls every second until the network is up, then opens Obvelia with
						// autoLogin set.
						while(!NetUtil.isNetConnected(ct)){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Intent mainIntent=new Intent(ct,Obvelia.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mainIntent.putExtra("autoLogin", true);
						ct.startActivity(mainIntent);
					}
				}).start();}
    		}else if(intentAction.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)){
    			// Losing the network unregisters every line after a toast; regaining it runs the
    			// full startLogin path.
    			if(!NetUtil.isNetConnected(context)){
    				UIUtils.makeToakt("无网络,已断开连接");
    				unregister();
    			}else{
    				register();
    			}
    		}else if (intentAction.equals(ACTION_DATA_STATE_CHANGED)) {
    			// A data connection change asks the engine to register its other lines.
    			engine(context).registerMore();
    		}else if (intentAction.equals(ACTION_PHONE_STATE_CHANGED) &&
    				!intent.getBooleanExtra(context.getString(R.string.app_name), false)){
    			// Any PSTN change silences SIP ringing and records the new state and its time.
    			stopRingtone();
    			pstn_state = intent.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE);
    			pstn_time = SystemClock.elapsedRealtime();
    			// When the PSTN phone returns to idle during a SIP call, the last SIP state is
    			// broadcast again.
    			if (pstn_state.equals("IDLE") && call_state != 0) 
    				broadcastCallStateChanged(null,null);
    			// A busy PSTN line puts a connected SIP call on hold after 5 s. Back at idle, a
    			// pending hold is cancelled, and a call already on hold is toggled back.
    			if (!pstn_state.equals("IDLE") && call_state == 3)
    				mHandler.sendEmptyMessageDelayed(MSG_HOLD, 5000);
    			else
    				if (pstn_state.equals("IDLE")) {
    					mHandler.removeMessages(MSG_HOLD);
    					if(call_state == 4)
    						mHandler.sendEmptyMessage(MSG_HOLD);
    				}
    		}else if (intentAction.equals(ACTION_DOCK_EVENT)) {
    			// Octal 007 keeps the low three bits, so 2 means car dock and 1 desk dock.
    			docked = intent.getIntExtra(EXTRA_DOCK_STATE,-1) & 007;
    			// A connected call re-applies the speaker mode after the dock change.
    			if (call_state == 3)
    				engine(mContext).speaker(speakermode());
    		}else if (intentAction.equals(ACTION_SCO_AUDIO_STATE_CHANGED)) {
    			// Stores the SCO state, refreshes the in-call notification and flags the RTP
    			// sender that the audio path changed.
    			bluetooth = intent.getIntExtra(EXTRA_SCO_AUDIO_STATE, -1);
    			progress();
    			RtpStreamSender.changed = true;
    		}else if (intentAction.equals(Intent.ACTION_HEADSET_PLUG)) {
				headset = intent.getIntExtra("state", -1);
    			if (call_state == 3)
    				engine(mContext).speaker(speakermode());
    		}else if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
    			// A delay of 0 only cancels the pending OwnWifi alarm.
    			alarm(0,OwnWifi.class);
    		}else if (intentAction.equals(Intent.ACTION_USER_PRESENT)) {
    			mHandler.sendEmptyMessageDelayed(MSG_ENABLE, 3000);
    		}else if (intentAction.equals("IVPN_CALL")) {
				// IVPN_CALL 在此不做处理
			} else if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
	            // With Wi-Fi connected and holding an IP address, the OwnWifi alarm is set 15
	            // minutes ahead; otherwise 2 minutes ahead.
	            WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED &&
                		wi != null && wi.getSupplicantState() == SupplicantState.COMPLETED && wi.getIpAddress() != 0)
    				alarm(15*60,OwnWifi.class);
                else
                	alarm(2*60,OwnWifi.class);
    			// Each held engine wake lock is released and acquired again.
    			if (ObveliaEngine.pwl != null)
    				for (android.os.PowerManager.WakeLock pwl1 : ObveliaEngine.pwl)
    					if (pwl1 != null && pwl1.isHeld()) {
    						pwl1.release();
    						pwl1.acquire();
    						
    					}
					
            } else if(intentAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            	// Every Wi-Fi state change schedules a scan 3 s later. Once Wi-Fi is enabled and
            	// isautoLogin is set, login runs again.
            	mHandler.sendEmptyMessageDelayed(MSG_SCAN, 3000);
            	int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);                 
                switch (wifiState){
                case WifiManager.WIFI_STATE_ENABLED:
                	if(isautoLogin){
                		Receiver.register();
                	}	
					break;
				default:
					break;

                }                 

            } else if (intentAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            }
    	}
    }
    
    /*
     * 回拨呼叫
     */
    private static void callBack(final String num){
			// Requests the callback on a new thread. The callout screen opens with "telin" only
			// when Callout succeeds; otherwise a call-failed toast appears.
			Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					CallBySoap call = new DataFromSoap();
					boolean callout = call.Callout(num);
					if (callout) {
						ivpnCalloutIntent = new Intent(mContext, IvpnCallOutSrceeUI.class);
						ivpnCalloutIntent.putExtra("telin",num);
						ivpnCalloutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(ivpnCalloutIntent);
					} else {
						UIUtils.makeToakt(UIUtils.getString(R.string.call_failed));
					}
				}
			});
			thread1.start();
    }
    /**
     * Same as the other overload, with orderid passed to Callout.
     */
    private static void callBack(final String num,final int orderid){
			Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					CallBySoap call = new DataFromSoap();
					boolean callout = call.Callout(num,orderid);
					if (callout) {
						ivpnCalloutIntent = new Intent(mContext, IvpnCallOutSrceeUI.class);
						ivpnCalloutIntent.putExtra("telin",num);
						ivpnCalloutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(ivpnCalloutIntent);
					} else {
						UIUtils.makeToakt(UIUtils.getString(R.string.call_failed));
					}
				}
			});
			thread1.start();
    }

}
