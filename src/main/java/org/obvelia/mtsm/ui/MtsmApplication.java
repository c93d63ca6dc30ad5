package org.obvelia.mtsm.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.VoiceMailBoxSetting;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.OpenedChatTag;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.app.PlayingRecord;
import com.ixrera.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the shared preferences, the open activities, the worker threads and the
 * state that the screens hand to each other (current call, open chat, playing record).
 */
public class MtsmApplication extends Application {
	/**
	 * Faces shown on one page of the face picker; the picker has two pages, so getFaceMap holds
	 * 2 * NUM faces.
	 */
	public static final int NUM = 8;

	/**
	 * Contact caches filled on first use by the contact screens; null until then.
	 */
	public static ArrayList<ContactP> contactInnerLine;
	public static ArrayList<ContactP> contactOuterLine;
	/**
	 * The voice-mailbox schedule, read from its table on first use and after each change.
	 */
	public static List<VoiceMailBoxSetting> voiceMailBoxSettings;

	/**
	 * Set in onCreate and read through static getters; null until the Application has been
	 * created.
	 */
	private static MtsmApplication instance;
	private static Handler handler;
	private static int mainThreadId;
	private static SharePreferenceUtil spUtil;

	/**
	 * Guarded by its own monitor: activities register and unregister from their own lifecycle
	 * calls.
	 */
	private final LinkedList<Activity> activities = new LinkedList<Activity>();
	/**
	 * putThread runs its tasks one after another, in the order given (received messages are
	 * handled in turn).
	 */
	private ExecutorService threadPool;
	/**
	 * Address-book sync jobs run one after another, so two syncs never write the same tables at
	 * once.
	 */
	private ExecutorService addressThreadPool;

	private boolean logined;
	private boolean liuyanlanjie;
	private Calling calling;
	private PlayingRecord playingRecord;
	private OpenedChatTag openChat;
	private OpenedChatTag openMeetingChat;
	private ArrayList phoneItems = new ArrayList();
	private List<Contact> corpContacts = new ArrayList<Contact>();
	private final HashMap<String, Object> messageTag = new HashMap<String, Object>();
	private Map<String, Integer> faceMap;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		// onCreate runs on the main thread, so this is the main thread's id.
		mainThreadId = android.os.Process.myTid();
		spUtil = new SharePreferenceUtil(this, "mtsm_sp");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MtsmApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	/**
	 * The one preference store of the app, file "mtsm_sp"; other SharePreferenceUtil instances on
	 * the same file see what this one writes.
	 */
	public static SharePreferenceUtil getSharePreferenceUtil() {
		return spUtil;
	}

	public SharePreferenceUtil getSpUtil() {
		return spUtil;
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/**
	 * Finishes every activity that is still registered, newest first, and forgets them.
	 */
	public void finishActivity() {
		// Copied and cleared under the lock, then finished outside it. An activity that calls
		// removeActivity while finishing never changes the list being walked, and no lock is held
		// across finish().
		ArrayList<Activity> open;
		synchronized (activities) {
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		// Activities are appended as they register, so walking from the end finishes the newest
		// first.
		for (int i = open.size() - 1; i >= 0; i--) {
			Activity activity = open.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one executor; one thread keeps the
	 * tasks in order.
	 */
	public synchronized void putThread(Runnable runnable) {
		if (threadPool == null) {
			threadPool = Executors.newSingleThreadExecutor();
		}
		threadPool.execute(runnable);
	}

	/**
	 * Same lazy single-thread executor as putThread, but separate from it, so a long sync does not
	 * hold up message handling.
	 */
	public synchronized ExecutorService getAddressThreadPool() {
		if (addressThreadPool == null) {
			addressThreadPool = Executors.newSingleThreadExecutor();
		}
		return addressThreadPool;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}

	public boolean isLiuyanlanjie() {
		return liuyanlanjie;
	}

	public void setLiuyanlanjie(boolean liuyanlanjie) {
		this.liuyanlanjie = liuyanlanjie;
	}

	public Calling getCalling() {
		return calling;
	}

	public void setCalling(Calling calling) {
		this.calling = calling;
	}

	public PlayingRecord getPlayingRecord() {
		return playingRecord;
	}

	public void setPlayingRecord(PlayingRecord playingRecord) {
		this.playingRecord = playingRecord;
	}

	public OpenedChatTag getOpenChat() {
		return openChat;
	}

	public void setOpenChat(OpenedChatTag openChat) {
		this.openChat = openChat;
	}

	public OpenedChatTag getOpenMeetingChat() {
		return openMeetingChat;
	}

	public void setOpenMeetingChat(OpenedChatTag openMeetingChat) {
		this.openMeetingChat = openMeetingChat;
	}

	/**
	 * The phone picker's rows; the picker fills and changes this same list.
	 */
	public ArrayList getPhoneItems() {
		return phoneItems;
	}

	public void setPhoneItems(ArrayList phoneItems) {
		this.phoneItems = phoneItems;
	}

	/**
	 * The corp contact list last fetched by Tools.synccustomer; empty before that.
	 */
	public List<Contact> getCorpContacts() {
		return corpContacts;
	}

	public void setCorpContacts(List<Contact> corpContacts) {
		this.corpContacts = corpContacts;
	}

	/**
	 * Names the work-order chat that is open: "type" (Integer) and "orderid"; empty when none is.
	 */
	public HashMap<String, Object> getMessageTag() {
		return messageTag;
	}

	/**
	 * ttype is stored boxed as Integer; readers of getMessageTag cast "type" accordingly.
	 */
	public void setMessageTag(int ttype, String tid) {
		messageTag.put("type", ttype);
		messageTag.put("orderid", tid);
	}

	public void clearMessageTag() {
		messageTag.clear();
	}

	/**
	 * Face token, such as "[微笑]", to its drawable, in picker order: keySet and values are read
	 * by the same index.
	 */
	public synchronized Map<String, Integer> getFaceMap() {
		// Built once and lazily. Synchronized so that two first callers cannot build two maps.
		if (faceMap == null) {
			String[] keys = getResources().getStringArray(R.array.face_keys);
			// 16 drawables, that is 2 * NUM: two pages of 8.
			int[] faces = { R.drawable.face_00, R.drawable.face_01, R.drawable.face_02,
					R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06,
					R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10,
					R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
					R.drawable.face_15 };
			// A LinkedHashMap keeps insertion order, so position i of keySet and values is
			// face_keys[i] with faces[i].
			faceMap = new LinkedHashMap<String, Integer>();
			// Stops at the shorter array. Extra keys or drawables are left out, so the map can
			// hold fewer than 16.
			for (int i = 0; i < keys.length && i < faces.length; i++) {
				faceMap.put(keys[i], faces[i]);
			}
		}
		return faceMap;
	}

	/**
	 * Stops the push service, so a signed-out device gets no more pushes.
	 */
	public void closeOtherPush() {
		MiPushClient.unregisterPush(this);
	}
}
