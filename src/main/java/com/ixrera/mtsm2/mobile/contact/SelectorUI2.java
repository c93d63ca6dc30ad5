/*
 * Lets the user pick phone numbers from device contacts, a corporate directory, or groups, or type
 * one in, and returns them in the result Intent as a "datas" CharSequence list. Menu taps go
 * through selTxl to loadTxl. Tabs 0 and 1 are filled on a worker thread into contactDatas, with a
 * letter header row inserted per first pinyin letter, and a LOAD_CONTACT_SUSS message then shows
 * the list on the UI thread. Tab 2 is filled at once from Group1Dao. txlLoadOk keeps loads from
 * overlapping, and pendingTxl replays the last tap made during a load.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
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
import com.ixrera.mts.mobile.persistence.model.GroupMember;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.mtsm2.mobile.ui.SideBar;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SelectorUI2 extends MyActivity implements View.OnClickListener {
	private EditText input_et;
	private int corpId;
	private LinearLayout input_ll;
	private ListView contact_listview, group_listview;
	private int curTxl; // 当前通讯录，索引从0开始
	private Handler handler;
	private int txlMenuCount; // 通讯录菜单数量
	private Context mcontext;
	/**
	 * Rows shown by cAdapter, told apart by type: 100 letter header, 202 directory header, 203
	 * sub-directory, 2 directory person, 1 group; phone contacts keep the type PhoneContactsDao
	 * gave them.
	 */
	private ArrayList<ContactP> contactDatas;
	private ArrayList<Group1> groupDatas;
	private TextView waixian, neixian, qunzu;
	/**
	 * Keyed by the first pinyin char (a boxed Character) so each letter gets only one header row;
	 * cleared at the start of every load.
	 */
	private Map pinyinIndexMap = new HashMap();
	/**
	 * Letter string to the position of its header row in contactDatas, read by the SideBar
	 * listener to jump the list.
	 */
	private Map<String, Integer> pinyinPositionMap = new HashMap<String, Integer>();
	private LinearLayout txlMenuLayout;
	private LinearLayout[] txlMenus;
	private RelativeLayout contact_ll;
	private LinearLayout group_ll;
	private RelativeLayout progressLayout;
	private SelectorContactAdapter2 cAdapter;
	private SelectorGroupAdapter gAdapter;
	/**
	 * False from the moment a load starts until it is shown; selTxl defers taps while it is false.
	 */
	private boolean txlLoadOk = true;
	/** A menu tapped while a load was running; opened when that load is done, -1 for none. */
	private int pendingTxl = -1;
	private final int LOAD_CONTACT_SUSS = 201;
	private final int SEARCH_CONTACT = 301;
	private final int INPUT_NUMBER = 302;
	private TextView quanbu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(R.layout.sl_contact_selector2);
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread even though
		// LoadTxl sends from a worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_CONTACT_SUSS:
					cAdapter.notifyDataSetChanged();
					txlLoadOk = true;
					progressLayout.setVisibility(View.GONE);
					contact_ll.setVisibility(View.VISIBLE);
					contact_listview.setSelection(0);
					// txlLoadOk is already true here, so the replayed selTxl can start its own
					// load; if the pending index equals curTxl it just returns.
					if (pendingTxl >= 0) {
						int next = pendingTxl;
						pendingTxl = -1;
						selTxl(next);
					}
					break;

				default:
					break;
				}
			}

		};
		// The fallback corpId from shared preferences is parsed before getIntExtra runs, so it
		// must parse as an int even when the extra is supplied.
		corpId = getIntent().getIntExtra("corpId", Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
		waixian = (TextView) findViewById(R.id.waixian);
		neixian = (TextView) findViewById(R.id.neixian);
		qunzu = (TextView) findViewById(R.id.qunzu);

		((Button) findViewById(R.id.ok_btn)).setOnClickListener(this);
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		findViewById(R.id.ll_search).setOnClickListener(this);
		findViewById(R.id.ll_input).setOnClickListener(this);
		contact_ll = (RelativeLayout) findViewById(R.id.contact_ll);
		group_ll = (LinearLayout) findViewById(R.id.group_ll);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		contact_listview = (ListView) findViewById(R.id.contact_lv);
		group_listview = (ListView) findViewById(R.id.group_lv);
		contactDatas = new ArrayList<ContactP>();
		groupDatas = new ArrayList<Group1>();
		// The same list and maps are filled later by LoadTxl, after which the adapter is notified.
		cAdapter = new SelectorContactAdapter2(this, contactDatas, corpId, -1, 1, pinyinIndexMap, pinyinPositionMap);
		gAdapter = new SelectorGroupAdapter(this, groupDatas);
		contact_listview.setAdapter(cAdapter);
		group_listview.setAdapter(gAdapter);
		txlMenuLayout = (LinearLayout) findViewById(R.id.txmenull);
		// Each child of txmenull is one menu; its tag is set to its index so txlMenuClick can pass
		// that index to selTxl.
		txlMenuCount = txlMenuLayout.getChildCount();
		txlMenus = new LinearLayout[txlMenuCount];
		for (int i = 0; i < txlMenuCount; i++) {
			txlMenus[i] = (LinearLayout) txlMenuLayout.getChildAt(i);
			txlMenus[i].setEnabled(true);
			txlMenus[i].setOnClickListener(txlMenuClick);
			txlMenus[i].setTag(i);
		}

		curTxl = 0;
		// Set false before the first load so taps during it are queued in pendingTxl rather than
		// starting a second load.
		txlLoadOk = false;
		// The current menu is disabled, the others enabled; selTxl swaps these two states on each
		// switch.
		txlMenus[curTxl].setEnabled(false);
		loadTxl(curTxl);

		input_ll = (LinearLayout) findViewById(R.id.input_ll);
		input_ll.setVisibility(View.GONE);
		EditText input_cancel = (EditText) findViewById(R.id.input_cancel);
		input_cancel.setOnClickListener(this);
		EditText input_ok = (EditText) findViewById(R.id.input_ok);
		input_ok.setOnClickListener(this);
		input_et = (EditText) findViewById(R.id.input_et);

		SideBar pinyin_bar = (SideBar) findViewById(R.id.pinyin_bar);
		pinyin_bar.setOnTouchingLetterChangedListener(new SelectorUI2.OnTouchingLetterChangeListener());
		TextView pinyin_tv = (TextView) findViewById(R.id.pinyin_tv);
		pinyin_bar.setTextView(pinyin_tv);
	}

	// 菜单点击监听
	private View.OnClickListener txlMenuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			selTxl(pos);
		}
	};

	// 通讯录切换
	private void selTxl(int index) {
		if (txlLoadOk) {
			txlLoadOk = false;
			// Out of range or already current: nothing to load, so the flag is restored and the
			// call ends.
			if (index < 0 || index > txlMenuCount - 1 || curTxl == index) {
				txlLoadOk = true;
				return;
			} else {
				txlMenus[curTxl].setEnabled(true);
				txlMenus[index].setEnabled(false);
				if (curTxl != index) {
					loadTxl(index);
				}
				curTxl = index;

				// The selected tab's label turns white and the other two use 0xff6b8898; indexes
				// 0, 1 and 2 match waixian, neixian and qunzu.
				if (index == 0) {
					waixian.setTextColor(Color.WHITE);
					neixian.setTextColor(0xff6b8898);
					qunzu.setTextColor(0xff6b8898);
				} else if (index == 1) {
					waixian.setTextColor(0xff6b8898);
					neixian.setTextColor(Color.WHITE);
					qunzu.setTextColor(0xff6b8898);
				} else if (index == 2) {
					waixian.setTextColor(0xff6b8898);
					neixian.setTextColor(0xff6b8898);
					qunzu.setTextColor(Color.WHITE);
				}
			}
		} else {
			// Only the latest deferred tap is kept; the handler opens it once the running load
			// reports done.
			pendingTxl = index;
		}
	}

	/**
	 * Fills contactDatas and the pinyin maps for one tab, then sends LOAD_CONTACT_SUSS so the UI
	 * thread shows the result.
	 */
	private class LoadTxl implements Runnable {
		private int index;

		public LoadTxl(int type) {
			index = type;
		}

		@Override
		public void run() {
			System.out.println("LoadTxl start");
			contactDatas.clear();
			pinyinIndexMap.clear();
			pinyinPositionMap.clear();
			ContactDao contactDao = new ContactDao();
			if (index == 0) {
				List<ContactP> contactPhone = PhoneContactsDao.getPhoneContacts();
				for (ContactP cp : contactPhone) {
					// Example: pinyin "zhang", "zhao", "li" in that order give rows [z header,
					// zhang, zhao, l header, li] and positions {"z":0, "l":3}; only the first
					// contact per letter gets a header.
					if (!pinyinIndexMap.containsKey(cp.getPinyin().charAt(0))) {
						pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
						ContactP pyCp = new ContactP();
						pyCp.setName(String.valueOf(cp.getPinyin().charAt(0)));
						pyCp.setTel(String.valueOf(cp.getPinyin().charAt(0)));
						pyCp.setType(100);
						contactDatas.add(pyCp);
						pinyinPositionMap.put(pyCp.getName(), contactDatas.size() - 1);
					}
					contactDatas.add(cp);
				}
			} else if (index == 1) {
				// Row order for this tab is one type-202 header, then one type-203 row per
				// sub-directory, then persons with letter headers, so header positions are offset
				// by 1 plus the sub-directory count.
				ContactP headerCp = new ContactP();
				headerCp.setType(202);
				contactDatas.add(headerCp);
				BookDirDao bookDirDao = new BookDirDao();
				List<BookDir> dirs = bookDirDao.listSubDir(corpId, -1, 1);
				cAdapter.setDirId(1);
				for (int i = 0; i < dirs.size(); i++) {
					BookDir dir = dirs.get(i);
					ContactP cp = new ContactP();
					cp.setCorpid(dir.getCorpid());
					cp.setBookid(dir.getBookid());
					cp.setDirid(dir.getDirid());
					cp.setName(dir.getName());
					cp.setType(203);
					contactDatas.add(cp);
				}
				List<ContactP> update = new ArrayList<ContactP>();
				PersonDao personDao = new PersonDao();
				List<ContactP> persons = personDao.listDirPersonsContact2(corpId, -1);
				for (ContactP cp : persons) {
					cp.setType(2);
					if (!pinyinIndexMap.containsKey(cp.getPinyin().charAt(0))) {
						pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
						ContactP pyCp = new ContactP();
						pyCp.setName(String.valueOf(cp.getPinyin().charAt(0)));
						pyCp.setTel(String.valueOf(cp.getPinyin().charAt(0)));
						pyCp.setType(100);
						contactDatas.add(pyCp);
						pinyinPositionMap.put(pyCp.getName(), contactDatas.size() - 1);
					}
					contactDatas.add(cp);

				}
			} else if (index == 2) {
				Group1Dao gdao = new Group1Dao();
				List<Group1> groupDatas = gdao.listGroup();
				for (int i = 0; i < groupDatas.size(); i++) {
					Group1 group = groupDatas.get(i);
					ContactP cp = new ContactP();
					cp.setGrpid(group.getGroupid());
					cp.setType(1);
					cp.setName(group.getName());
					cp.setPinyin(group.getPinyin());
					contactDatas.add(cp);
				}
			}
			// Sent after the list is complete so the adapter is refreshed only once per load.
			handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			System.out.println("LoadTxl end");
		}
	}

	/**
	 * Tabs 0 and 1 hide both lists and show the progress view until the worker's message; any
	 * other index loads groups right here and sets txlLoadOk itself because no message follows.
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
			for (Group1 g : datas) {
				groupDatas.add(g);
			}
			gAdapter.notifyDataSetChanged();
			txlLoadOk = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SEARCH_CONTACT:
				ArrayList<CharSequence> al = data.getCharSequenceArrayListExtra("datas");
				// An empty search result leaves this selector open.
				if (al.size() > 0) {
					Intent intent = new Intent();
					intent.putCharSequenceArrayListExtra("datas", al);
					setResult(RESULT_OK, intent);
					this.finish();
				}
				break;
			case INPUT_NUMBER:
				String input = data.getStringExtra("input");
				if (input != null && !"".equals(input.trim())) {
					ContactSelectorResult csr = new ContactSelectorResult();
					// Non-digits are stripped, e.g. "138-0013 8000" becomes "13800138000"; input
					// with no digits sends nothing back and the activity stays.
					String tel = input.replaceAll("\\D+", "");
					if (!"".equals(tel)) {
						// The name falls back to the number itself when ContactUtil finds none.
						String name = ContactUtil.getNameByTelno(tel);
						if (name == null) {
							name = tel;
						}
						csr.setName(name);
						csr.setTel(tel);
						ArrayList<CharSequence> al2 = new ArrayList<CharSequence>();
						al2.add(csr);
						Intent intent = new Intent();
						intent.putCharSequenceArrayListExtra("datas", al2);
						setResult(Activity.RESULT_OK, intent);
						this.finish();
					}
				}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		// Cancel returns RESULT_CANCELED with an empty Intent.
		case R.id.back:
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.ll_input:
			intent = new Intent(mcontext, InputDialog.class);
			intent.putExtra("hint", "输入电话号码");
			intent.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
			startActivityForResult(intent, INPUT_NUMBER);
			break;
		case R.id.input_cancel:
			input_ll.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.input_ok:
			// Typed into the inline panel; an empty entry just hides the panel, otherwise the name
			// is looked up by tel and person id, falling back to the tel.
			String tel = input_et.getText().toString().trim();
			if (!"".equals(tel)) {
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
				ArrayList<CharSequence> al = new ArrayList<CharSequence>();
				al.add(csr);
				intent = new Intent();
				intent.putCharSequenceArrayListExtra("datas", al);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else {
				input_ll.setVisibility(View.GONE);
			}
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.ll_search:
			Intent search = new Intent(mcontext, SelectorSearchUI.class);
			startActivityForResult(search, SEARCH_CONTACT);
			break;
		// Merges checked contacts and every member of each checked group into one map keyed by
		// tel, so a number chosen twice is returned once, with a group member overwriting a
		// checked contact of the same tel.
		case R.id.ok_btn:
			GroupMemberDao gmdao = new GroupMemberDao();
			Map<String, ContactSelectorResult> resMap = new HashMap<String, ContactSelectorResult>();

			Map<String, ContactP> contactChecks = cAdapter.checks;
			Iterator<String> contactItr = contactChecks.keySet().iterator();
			while (contactItr.hasNext()) {
				String key = contactItr.next();
				ContactP cp = contactChecks.get(key);
				// Contacts whose tel has no digits are skipped, but the raw tel is stored and used
				// as the key, so "010-1234" and "0101234" stay separate entries.
				String telDigits = cp.getTel().replaceAll("\\D+", "");
				if (!"".equals(telDigits)) {
					ContactSelectorResult sr = new ContactSelectorResult();
					sr.setName(cp.getName());
					sr.setTel(cp.getTel());
					resMap.put(sr.getTel(), sr);
				}
			}
			Map<Long, Group1> groupChecks = gAdapter.checks;
			Iterator<Long> gitr = groupChecks.keySet().iterator();
			while (gitr.hasNext()) {
				Long key = gitr.next();
				Group1 g = groupChecks.get(key);
				List<GroupMember> gms = gmdao.getGroupMember(key);
				for (GroupMember gm : gms) {
					ContactSelectorResult sr = new ContactSelectorResult();
					sr.setName(gm.getName());
					sr.setTel(gm.getPhone());
					resMap.put(sr.getTel(), sr);
				}
			}

			// The returned order follows HashMap iteration, not the order of selection.
			ArrayList<CharSequence> al = new ArrayList<CharSequence>();
			Iterator<String> resItr = resMap.keySet().iterator();
			while (resItr.hasNext()) {
				String key = resItr.next();
				al.add(resMap.get(key));
			}

			intent = new Intent();

			intent.putCharSequenceArrayListExtra("datas", al);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private class OnTouchingLetterChangeListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no header in the current list are ignored; the map is filled only by
			// tabs 0 and 1.
			if (pinyinPositionMap.containsKey(s)) {
				int position = pinyinPositionMap.get(s);
				contact_listview.setSelection(position);
			}
		}
	}
}
