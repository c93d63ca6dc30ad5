/*
 * Lets the user pick phone numbers from one of three sources and returns them to the calling
 * activity as a list of ContactSelectorResult under the "datas" extra. The sources are phone
 * contacts, the internal directory (loaded on open) and groups. A tab index picks the source, and
 * loadTxl either fills contactDatas on a worker thread or fills groupDatas at once. The worker
 * adds letter header rows, sorts the list and records where each header sits. It then posts
 * LOAD_CONTACT_SUSS so the handler can refresh the list on the UI thread. The alphabet side bar
 * uses the recorded positions to scroll the list.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.Group1Dao;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.Group1;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.mtsm2.mobile.ui.SideBar;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SelectorUI3 extends MyActivity implements OnClickListener {
	private ListView contact_listview;
	private ListView group_listview;
	private EditText input_et;
	private LinearLayout input_ll;
	private LinearLayout group_ll;
	private RelativeLayout contact_ll;
	private RelativeLayout progressLayout;
	private LinearLayout txlMenuLayout;
	private TextView waixian;
	private TextView neixian;
	private TextView quanbu;
	private TextView qunzu;

	/**
	 * Raw map from a pinyin initial (the boxed first Character) to the same letter as a String, so
	 * each distinct initial yields exactly one header row; it is shared with the contact adapter.
	 */
	private Map pinyinIndexMap = new HashMap();
	/**
	 * Header letter to its row index in contactDatas, rebuilt after every sort and read by the
	 * side bar listener and the adapter.
	 */
	private Map<String, Integer> pinyinPositionMap = new HashMap<String, Integer>();
	private SelectorContactAdapter2 cAdapter;
	private SelectorGroupAdapter gAdapter;
	private ArrayList<ContactP> contactDatas;
	private ArrayList<Group1> groupDatas;
	
	private int corpId;
	private Context mcontext;
	
	/**
	 * Cleared while a tab switch is loading and set again by the handler or the group branch, so
	 * selTxl ignores taps until the current load is done.
	 */
	private boolean txlLoadOk = true;
	
	private int txlMenuCount;
	private LinearLayout[] txlMenus;
	/**
	 * Index of the selected tab, which is kept disabled so it cannot be chosen again.
	 */
	private int curTxl;
	private Handler handler;

	/**
	 * Message code the worker sends once contactDatas is ready to show.
	 */
	private final int LOAD_CONTACT_SUSS = 201;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int SEARCH_CONTACT = 301;
	private final int INPUT_NUMBER = 302;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mcontext = this;
		setContentView(R.layout.sl_contact_selector2);
		
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch the
		// views and notify the adapter.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_CONTACT_SUSS:
					cAdapter.notifyDataSetChanged();
					txlLoadOk = true;
					progressLayout.setVisibility(View.GONE);
					contact_ll.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		
		// The fallback argument is evaluated even when the extra is present, so the stored corp id
		// must parse as an int or Integer.parseInt throws here.
		corpId = getIntent().getIntExtra("corpId", Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));

		waixian = (TextView) findViewById(R.id.waixian);
		neixian = (TextView) findViewById(R.id.neixian);
		qunzu = (TextView) findViewById(R.id.qunzu);
		
		((Button)findViewById(R.id.ok_btn)).setOnClickListener(this);
		((ImageView)findViewById(R.id.back)).setOnClickListener(this);
		findViewById(R.id.ll_search).setOnClickListener(this);
		findViewById(R.id.ll_input).setOnClickListener(this);

		contact_ll = (RelativeLayout) findViewById(R.id.contact_ll);
		group_ll = (LinearLayout) findViewById(R.id.group_ll);
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		contact_listview = (ListView) findViewById(R.id.contact_lv);
		group_listview = (ListView) findViewById(R.id.group_lv);
		
		contactDatas = new ArrayList<ContactP>();
		groupDatas = new ArrayList<Group1>();
		// The adapter receives both pinyin maps, so the worker's later changes to them are what
		// the adapter sees.
		cAdapter = new SelectorContactAdapter2(this, contactDatas, corpId, -1, 1, pinyinIndexMap,pinyinPositionMap);
		gAdapter = new SelectorGroupAdapter(this, groupDatas);
		contact_listview.setAdapter(cAdapter);
		group_listview.setAdapter(gAdapter);
		
		txlMenuLayout = (LinearLayout) findViewById(R.id.txmenull);
		txlMenuCount = txlMenuLayout.getChildCount();
		txlMenus = new LinearLayout[txlMenuCount];
		// Each tab stores its index as its tag, which txlMenuClick reads back to choose the
		// source.
		for (int i = 0; i < txlMenuCount; i++) {
			txlMenus[i] = (LinearLayout) txlMenuLayout.getChildAt(i);
			txlMenus[i].setEnabled(true);
			txlMenus[i].setOnClickListener(txlMenuClick);
			txlMenus[i].setTag(i);
		}

		// Starts on tab 1 (internal directory) and calls loadTxl directly, because selTxl would
		// return early when curTxl already equals the index.
		curTxl = 1;
		txlMenus[1].setEnabled(false);
		loadTxl(curTxl);
		
		findViewById(R.id.txmenull).setVisibility(View.GONE);
		findViewById(R.id.ll_search).setVisibility(View.GONE);
		
		input_ll = (LinearLayout)findViewById(R.id.input_ll);
		input_ll.setVisibility(View.GONE);
		
		EditText input_cancel = (EditText)findViewById(R.id.input_cancel);
		input_cancel.setOnClickListener(this);
		EditText input_ok = (EditText)findViewById(R.id.input_ok);
		input_ok.setOnClickListener(this);
		
		input_et = (EditText)findViewById(R.id.input_et);
		// 为侧拉栏设置触碰监听事件
		SideBar pinyin_bar = (SideBar) findViewById(R.id.pinyin_bar);
		pinyin_bar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangeListener());
		
		TextView pinyin_tv = (TextView) findViewById(R.id.pinyin_tv);
		pinyin_bar.setTextView(pinyin_tv);
	}

	private OnClickListener txlMenuClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			selTxl(pos);
		}
	};

	/**
	 * Switches source tabs: it rejects taps during a load, out-of-range indexes and the tab
	 * already shown, and re-enables the old tab before disabling the new one. The highlight colour
	 * 0xffffffff marks one label and the rest get 0xff6b8898: index 1 lights waixian, 2 lights
	 * neixian, 3 and above light qunzu, and 0 lights none.
	 */
	private void selTxl(int index) {
		if (!txlLoadOk) {
			return;
		}
		txlLoadOk = false;
		if (index < 0 || index > txlMenuCount - 1) {
			// Every early return must restore the flag, or the tabs would stay locked.
			txlLoadOk = true;
			return;
		}
		if (curTxl == index) {
			txlLoadOk = true;
			return;
		}
		txlMenus[curTxl].setEnabled(true);
		txlMenus[index].setEnabled(false);


		if (curTxl != index) {
			loadTxl(index);
		}
		
		curTxl = index;
		if (index == 0) {
			waixian.setTextColor(0xff6b8898);
			neixian.setTextColor(0xff6b8898);
			qunzu.setTextColor(0xff6b8898);
		} else if (index == 1) {
			waixian.setTextColor(0xffffffff);
			neixian.setTextColor(0xff6b8898);
			qunzu.setTextColor(0xff6b8898);
		} else if (index == 2) {
			waixian.setTextColor(0xff6b8898);
			neixian.setTextColor(0xffffffff);
			qunzu.setTextColor(0xff6b8898);
		} else {
			waixian.setTextColor(0xff6b8898);
			neixian.setTextColor(0xff6b8898);
			qunzu.setTextColor(0xffffffff);
		}

	}

	/**
	 * Indexes 0 and 1 hide both lists, show the progress view and load on a thread that ends in
	 * LOAD_CONTACT_SUSS. Any other index fills the group list synchronously and unlocks the tabs
	 * itself, because no message will follow.
	 */
	private void loadTxl(int index) {
		if (index == 0 || index == 1) {
			contact_ll.setVisibility(View.GONE);
			group_ll.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			contactDatas.clear();
			new Thread(new LoadTxl(index)).start();
		} else {
			contact_ll.setVisibility(View.GONE);
			group_ll.setVisibility(View.VISIBLE);
			contactDatas.clear();
			Group1Dao gdao = new Group1Dao();
			List<Group1> datas = gdao.listGroup();
			groupDatas.clear();
			for(Group1 g : datas) {
				groupDatas.add(g);
			}
			gAdapter.notifyDataSetChanged();
			txlLoadOk = true;
		}
	}
	
	
	/**
	 * Builds contactDatas off the UI thread for the given source. Each pinyin must be non-empty,
	 * or charAt(0) throws and no load message is sent.
	 */
	private class LoadTxl implements Runnable {
		private int index;
		
		public LoadTxl(int index) {
			this.index = index;
		}
		
		@Override
		public void run() {
			System.out.println("LoadTxl start");
			contactDatas.clear();
			pinyinIndexMap.clear();
			new ContactDao();
			
			if (index == 0) { // 外线通讯录
				List<ContactP> contactPhone = PhoneContactsDao.getPhoneContacts();
				for (ContactP cp : contactPhone) {
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				
				orderPinYin();
				handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			} else if (index == 1) { // 内线通讯录
				// Type 202 row is placed first and stays outside the sort.
				ContactP cp = new ContactP();
				cp.setType(202);
				contactDatas.add(cp);
				
				BookDirDao bddao = new BookDirDao();
				List<BookDir> dirs = bddao.listSubDir(corpId, -1, 1);
				
				cAdapter.setDirId(1);
				// One type 203 row per subdirectory, carrying its corp, book and dir ids and name,
				// placed before the sorted people.
				for (int i = 0; i < dirs.size(); i++) {
					BookDir dir = dirs.get(i);
					cp = new ContactP();
					cp.setCorpid(dir.getCorpid());
					cp.setBookid(dir.getBookid());
					cp.setDirid(dir.getDirid());
					cp.setName(dir.getName());
					cp.setType(203);
					contactDatas.add(cp);
				}
				
				ArrayList<ContactP> baseDirContact = new ArrayList<ContactP>();	
				PersonDao dao = new PersonDao();
				// 1级目录
				List<ContactP> persons = dao.listDirPersonsContact(corpId, -1, 1);
				for (ContactP p : persons) {
					p.setType(2);
					baseDirContact.add(p);
					pinyinIndexMap.put(p.getPinyin().charAt(0),String.valueOf(p.getPinyin().charAt(0)));
				}

				// One type 100 header row per distinct initial, whose name and tel are the letter
				// itself.
				Iterator<?> iter = pinyinIndexMap.keySet().iterator();
				while (iter.hasNext()) {
					String s = (String) pinyinIndexMap.get(iter.next());
					cp = new ContactP();
					cp.setName(s);
					cp.setTel(s);
					cp.setType(100);
					baseDirContact.add(cp);
				}
				
				Comparator<ContactP> comp = new ContactComparator();
				Collections.sort(baseDirContact, comp);
				contactDatas.addAll(baseDirContact);
				
				pinyinPositionMap.clear();
				// Positions are counted over the whole list, leading rows included: with one 202
				// row and two directories, the first sorted row is at index 3.
				for (int i = 0; i < contactDatas .size(); i++) {
					cp = contactDatas .get(i);
					if (cp.getType() == 100) {
						pinyinPositionMap.put(cp.getName(), i);
					}
				}
				
				handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			} else if (index == 2) { // 群组
				Group1Dao gdao = new Group1Dao();
				List<Group1> groupDatas = gdao.listGroup();
				for(int i = 0;i < groupDatas.size();i++) {
					Group1 group = groupDatas.get(i);
					ContactP cp = new ContactP();
					cp.setGrpid(group.getGroupid());
					cp.setType(1);
					cp.setName(group.getName());
					cp.setPinyin(group.getPinyin());
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				
				orderPinYin();
				handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			}
			
			System.out.println("LoadTxl end");
		}
	}
	
	/**
	 * Adds one header row per distinct initial to contactDatas, sorts everything with
	 * ContactComparator and records each header's index. For example, if the sorted list is [l,
	 * li, lu, w, wang], the map gets l to 0 and w to 3.
	 */
	private void orderPinYin() {
		pinyinPositionMap.clear();
		Iterator<?> iter = pinyinIndexMap.keySet().iterator();
		while (iter.hasNext()) {
			String s = (String) pinyinIndexMap.get(iter.next());
			ContactP cp = new ContactP();
			cp.setName(s);
			cp.setTel(s);
			cp.setType(100);
			contactDatas.add(cp);
		}
		
		Comparator<ContactP> comp = new ContactComparator();
		Collections.sort(contactDatas, comp);

		for (int i = 0; i < contactDatas.size(); i++) {
			ContactP cp = contactDatas.get(i);
			if (cp.getType() == 100) {
				pinyinPositionMap.put(cp.getName(), i);
			}
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// A cancelled child returns nothing here, and the selector stays open.
		if (resCode != RESULT_OK) {
			return;
		}
		switch (reqCode) {
		case SEARCH_CONTACT:
			ArrayList<CharSequence> al =  data.getCharSequenceArrayListExtra("datas");
			// The search screen's picks are forwarded unchanged, and an empty list leaves the
			// selector open.
			if (al.size() > 0) {
				Intent intent = new Intent();
				intent.putCharSequenceArrayListExtra("datas", al);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
			break;
		case INPUT_NUMBER:
			String input = data.getStringExtra("input");
			if (input != null && !"".equals(input.trim())) {
				ContactSelectorResult csr = new ContactSelectorResult();
				// Keeps digits only, so "(010) 123-45" becomes "01012345"; input without any digit
				// is ignored.
				String tel = input.replaceAll("\\D+","");				
				if (!"".equals(tel)) {
					String name = ContactUtil.getNameByTelno(tel);
					if (name == null) {
						// Falls back to the number itself when no name is found for it.
						name = tel;
					}
					csr.setName(name);
					csr.setTel(tel);
					ArrayList als = new ArrayList();
					als.add(csr);

					Intent intent = new Intent();
					intent.putCharSequenceArrayListExtra("datas", als);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(v.getId()) {
		case R.id.back:
			Intent intent0 = new Intent();
			setResult(Activity.RESULT_CANCELED, intent0);
			finish();
			break;	
		case R.id.ll_search:
			Intent search = new Intent(mcontext,
					SelectorSearchUI.class);
			startActivityForResult(search, SEARCH_CONTACT);
			break;
		case R.id.input_cancel:
			input_ll.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.input_ok:
			// The typed text is used as both name and number unless a stored contact with that
			// number has a name.
			String tel = input_et.getText().toString().trim();
			if(!"".equals(tel)) {
				ContactSelectorResult csr = new ContactSelectorResult();
				csr.setName(tel);
				csr.setTel(tel);
				
				ContactDao cdao = new ContactDao();
				Contact contact = cdao.getContactByTel(tel);
				if (contact != null) {
					String name = cdao.getNameByPid(contact.getPid());
					if (name != null) {
						csr.setName(name);
					}
				}

				ArrayList als = new ArrayList();
				als.add(csr);

				Intent intent1 = new Intent();
				intent1.putCharSequenceArrayListExtra("datas", als);
				setResult(Activity.RESULT_OK, intent1);
				finish();				
			}
			else { 
				input_ll.setVisibility(View.GONE);
			}
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.ll_input:
			Intent in = new Intent(mcontext, InputDialog.class);
			in.putExtra("hint", "输入电话号码");
			in.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
			startActivityForResult(in, INPUT_NUMBER);
			break;
		case R.id.ok_btn:
			new GroupMemberDao();
			Map<String, ContactSelectorResult> resMap = new HashMap<String, ContactSelectorResult>();
			
			// checks holds the rows ticked in the adapter, and each is turned into a result here.
			Map<String, ContactP> map2 = cAdapter.checks;
			Iterator<String> iter = map2.keySet().iterator();
			while (iter.hasNext()) {
				ContactP cp = (ContactP) map2.get(iter.next());
				String tel2 = cp.getTel().replaceAll("\\D+","");
				// Rows whose tel has no digits are skipped, but the kept tel is the unstripped
				// original.
				if (!"".equals(tel2)) {
					ContactSelectorResult sr = new ContactSelectorResult();
					sr.setName(cp.getName());
					sr.setTel(cp.getTel());
					// Keyed by tel, so two ticked rows with the same tel string yield one result
					// and the later one wins; "123-4" and "1234" stay separate.
					resMap.put(sr.getTel(), sr);					
				}				
			}
				
			
			ArrayList als2 = new ArrayList();
			iter = resMap.keySet().iterator();
			while (iter.hasNext()) {
				als2.add(resMap.get(iter.next()));
			}				
			Intent intent2 = new Intent();
			// Finishes with RESULT_OK even when nothing was ticked, returning an empty list.
			intent2.putCharSequenceArrayListExtra("datas", als2);
			setResult(Activity.RESULT_OK, intent2);
			finish();
			break;
		}
	}

	/**
	 * Scrolls the contact list to the header of the touched letter, matched as an exact string
	 * against pinyinPositionMap; a letter with no header does nothing.
	 */
	private class OnTouchingLetterChangeListener implements
			SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (pinyinPositionMap.containsKey(s)) {
				// 该字母首次出现的位置
				int position = pinyinPositionMap.get(s);
				SelectorUI3.this.contact_listview.setSelection(position);
			}
		}
	}
}
