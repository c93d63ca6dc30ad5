/*
 * Lists customers read from PersonDao, loading them on a background thread started when the view
 * is constructed. The worker turns each PersonInfo into a string map keyed by the constants below
 * and posts the result to the UI thread. There childData, the list shared with EGTCustomerAdapter,
 * is refilled. A following LOAD_CONTACT_SUSS message then refreshes the adapter and resizes the
 * list to fit its rows. A second runnable can cache each row's head image to a local file and
 * signals LOAD_PHOTO_SUSS when it finishes.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm.adapter.EGTCustomerAdapter;
import com.ixrera.mtsm.utils.BitmapUtilsHelp;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class EGTCustomerView extends ListView {
	private EGTCustomerAdapter adapter;
	/**
	 * Message codes handled by mHandler: 207 after the contacts are loaded, 208 after the photos
	 * are fetched.
	 */
	private final int LOAD_CONTACT_SUSS = 207;
	private final int LOAD_PHOTO_SUSS = 208;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Shared with the adapter; it is changed only on the handler's thread, through mHandler.post.
	 */
	List<Map<String, String>> childData = new ArrayList<Map<String, String>>();
	private static final String AD_PID = "adpid";
	private static final String VIP_BLAN = "vipbaln";
	private static final String VIP_GRADE = "vipgrade";
	private static final String AD_TYPE = "adtype";
	private static final String GROUP_TYPE = "grouptype";
	private static final String CHILD_TEXT1 = "child_text1";
	private static final String CHILD_TEXT2 = "child_text2";

	public EGTCustomerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created on the constructing thread, so its messages and posted runnables run on that
		// thread's Looper.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_CONTACT_SUSS:
					adapter.notifyDataSetChanged();
					UIUtils.setListViewHeightBasedOnChildren(EGTCustomerView.this);
					break;
				case LOAD_PHOTO_SUSS:
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			};
		};
		mContext = context;
		// initData starts the worker before initView creates the adapter. The worker's results
		// reach this thread only through the handler queue, which is not processed until the
		// constructor returns, so the adapter exists by then.
		initData();
		initView();
	}

	private void initData() {
		new Thread(LoadContent).start();
	}

	private void initView() {
		adapter = new EGTCustomerAdapter(UIUtils.getContext(), childData);
		this.setAdapter(adapter);

	}

	/**
	 * Runs off the UI thread and loads the rows into a new list; childData, which the adapter
	 * reads, is refilled from it on the UI thread.
	 */
	private Runnable LoadContent = new Runnable() {

		@Override
		public void run() {
			final List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
			// Integer.parseInt throws if the stored corp id is not numeric, ending the thread
			// before anything is posted.
			int corpId = Integer.parseInt(MtsmApplication
					.getSharePreferenceUtil().getCorpId());
			List<PersonInfo> personInfos = new PersonDao().listPersonInfo(corpId, -1, 5, 0);

			for (PersonInfo pi : personInfos) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				loaded.add(curChildMap);
				curChildMap.put(GROUP_TYPE, "1");
				curChildMap.put(CHILD_TEXT1, pi.getName());
				curChildMap.put(AD_PID, "" + pi.getPid());
				curChildMap.put(VIP_BLAN, "" + pi.getPid());
				curChildMap.put(VIP_GRADE, "" + pi.getUserid());
				curChildMap.put("corpID", "" + pi.getCorpid());
				// More than one info item marks the row AD_TYPE 3 with an empty second line.
				// Otherwise the row is AD_TYPE 2 and shows the info text, with the literal string
				// "null" shown as empty.
				if (pi.getInfocnt() > 1) {
					curChildMap.put(AD_TYPE, "3");
					curChildMap.put(CHILD_TEXT2, "");
				} else {
					curChildMap.put(AD_TYPE, "2");
					if (pi.getInfo().compareTo("null") == 0) {
						curChildMap.put(CHILD_TEXT2, "");
					} else {
						curChildMap.put(CHILD_TEXT2, pi.getInfo());
					}
				}

			}

			System.err.println("------------------numb" + loaded.size());
			// Posting the refill and then sending LOAD_CONTACT_SUSS queues both in that order, so
			// the adapter is notified only after childData holds the new rows.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					childData.clear();
					childData.addAll(loaded);
				}
			});
			mHandler.sendEmptyMessage(LOAD_CONTACT_SUSS);
		}
	};
	/**
	 * For each row it subtracts the consumer_id_increment integer resource from the VIP_BLAN value
	 * to get the id used in the request; for example, a stored 1500 with an increment of 1000
	 * requests id 500. Files already present are skipped, an exception on one row is ignored so
	 * the loop moves on, and LOAD_PHOTO_SUSS is sent once at the end.
	 */
	private Runnable LoadPhoto = new Runnable() {

		@Override
		public void run() {
			BitmapUtilsHelp.getHttpUtils();
			for (int i = 0; i < childData.size(); i++) {
				Map<String, String> map = childData.get(i);
				String bigID = map.get(VIP_BLAN);
				String corpID = map.get("corpID");
				String pid = String.valueOf(Integer.parseInt(bigID)
						- UIUtils.getInteger(R.integer.consumer_id_increment)
						);
				File file = new File(UIUtils.getHeadImageURI(corpID, bigID));
				if (!file.exists()) {
					String path = "http://www.app-server.example:10080/mtsservice/downLoadAction!downLoadHeadimg.action?userId="
							+ pid;
					URL myFileUrl;
					try {
						myFileUrl = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();
						// A 6000 ms connect timeout limits how long one row can hold up the loop
						// when the server does not answer.
						conn.setConnectTimeout(6000);
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						FileOutputStream outputStream = new FileOutputStream(
								UIUtils.getHeadImageURI(corpID, bigID));
						// Copies the response in 1024-byte chunks until read returns -1 at the end
						// of the stream.
						byte[] buf = new byte[1024];
						int x;
						while ((x = is.read(buf)) != -1) {
							outputStream.write(buf, 0, x);
						}
					} catch (Exception e) {

					}
				}
			}
			mHandler.sendEmptyMessage(LOAD_PHOTO_SUSS);
		}
	};
}
