/*
 * A ListView that fills itself with the phone's contacts. The constructor starts a worker thread
 * that reads the contacts and posts them to a Handler. The Handler replaces the contents of the
 * shared datas list, refreshes the adapter and resizes the list to the total height of its rows.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mtsm.adapter.MyPhoneContentAdapter;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ContactP;

import java.util.ArrayList;
import java.util.List;

public class MyPhoneContent extends ListView {

	List<ContactP> datas = new ArrayList<ContactP>();

	private final int LOAD_CONTACT_SUSS = 0xcf;

	private MyPhoneContentAdapter adapter;

	/**
	 * Created without a Looper argument, so it handles messages on the thread that builds the
	 * view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CONTACT_SUSS:
				// Refilling the same list the adapter holds, rather than replacing it, is what
				// lets notifyDataSetChanged show the new rows.
				datas.clear();
				datas.addAll((List<ContactP>) msg.obj);
				adapter.notifyDataSetChanged();
				UIUtils.setListViewHeightBasedOnChildren(MyPhoneContent.this);
				break;
			}
		};
	};

	public MyPhoneContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		initView();
	}

	private void initData() {
		new Thread(LoadContent).start();
	}

	private Runnable LoadContent = new Runnable() {
		public void run() {
			// Contacts are loaded on the worker thread; datas is changed only on the handler thread.
			mHandler.obtainMessage(LOAD_CONTACT_SUSS, PhoneContactsDao.getPhoneContacts()).sendToTarget();
		};
	};

	private void initView() {
		adapter = new MyPhoneContentAdapter(datas);
		setAdapter(adapter);
	}
}
