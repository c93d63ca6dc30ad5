/*
 * Lets the user pick phone numbers and returns them to the calling activity as a "datas" list of
 * ContactSelectorResult items. Tabs built from the children of the txmenull layout choose the
 * source: tab 0 merges phone, outer-line and inner-line contacts, tab 1 merges phone and
 * outer-line contacts, tab 2 shows inner-line contacts only, and any other tab lists groups.
 * Contact tabs load on a worker thread (LoadTxl), which posts LOAD_CONTACT_SUSS to the handler.
 * The handler then adds one letter header row per first pinyin letter, sorts the list, and records
 * where each header sits for the side bar. txlLoadOk and pendingTxl keep one contact load running
 * at a time and replay the last tab tapped meanwhile. Numbers can also come from the search
 * screen, the input dialog or the inline input panel.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.Group1Dao;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SelectorUI extends MyActivity implements OnClickListener{
	
	private Context mcontext;
	
	private TextView quanbu;
	private TextView waixian;
	private TextView neixian;
	private TextView qunzu;
	
	private RelativeLayout contact_ll,progressLayout;
	private LinearLayout group_ll;
	private ListView contact_listview,group_listview;
	private ArrayList<ContactP> contactDatas;
	private ArrayList<Group1> groupDatas;
	private SelectorGroupAdapter gAdapter;
	private SelectorContactAdapter cAdapter;
	private LinearLayout txlMenuLayout;
	private int txlMenuCount;
	/**
	 * One entry per child of the tab menu layout; each child's tag holds its own index, so one
	 * listener serves every tab.
	 */
	private LinearLayout[] txlMenus;
	/**
	 * Index of the tab shown; its menu entry is disabled, so tapping it again does nothing.
	 */
	private int curTxl;
	private Handler handler;
	/**
	 * Maps the first pinyin letter of each loaded contact, as a Character key, to the same letter
	 * as a String; repeats collapse, so each letter yields one header row.
	 */
	private Map pinyinIndexMap = new HashMap<>();
	/**
	 * Maps each header letter to its row index in the sorted contact list, so the side bar can
	 * scroll to it.
	 */
	private Map<String, Integer> pinyinPositionMap = new HashMap<>();
	/**
	 * False while a tab is loading; during that time selTxl queues taps instead of starting a
	 * second load.
	 */
	private boolean txlLoadOk = true;
	/** A tab tapped while a load was running; opened when that load is done, -1 for none. */
	private int pendingTxl = -1;
	
	/**
	 * What code LoadTxl sends when a contact list is filled; the next two are request codes for
	 * startActivityForResult.
	 */
	private final int LOAD_CONTACT_SUSS  = 201;
	private final int SEARCH_CONTACT = 301;
	private final int INPUT_NUMBER = 302;
	
	private LinearLayout input_ll;
	private EditText input_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(R.layout.sl_contact_selector);
		
		// Created on the main thread, so posted messages run there; it must exist before loadTxl
		// below starts the worker.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_CONTACT_SUSS:
					// Headers are added and the list sorted here on the main thread, after the
					// worker has finished; then the gate opens and the last tab tapped during the
					// load, if any, is opened, clearing pendingTxl first so it replays only once.
					SelectorUI.this.contactAdpterDataSetChanged();
					SelectorUI.this.cAdapter.notifyDataSetChanged();
					txlLoadOk = true;
					progressLayout.setVisibility(View.GONE);
					contact_ll.setVisibility(View.VISIBLE);
					if (pendingTxl >= 0) {
						int next = pendingTxl;
						pendingTxl = -1;
						selTxl(next);
					}
					break;
				}
			}
			
		};
		
		quanbu = (TextView)this.findViewById(R.id.quanbu);
		waixian = (TextView)this.findViewById(R.id.waixian);
		neixian = (TextView)this.findViewById(R.id.neixian);
		qunzu = (TextView)this.findViewById(R.id.qunzu);
		
		this.findViewById(R.id.ll_qunzu).setVisibility(View.GONE);
		
		((Button)this.findViewById(R.id.ok_btn)).setOnClickListener(this);
		((ImageView)this.findViewById(R.id.back)).setOnClickListener(this);
		
		this.findViewById(R.id.ll_search).setOnClickListener(this);
		this.findViewById(R.id.ll_input).setOnClickListener(this);
		
		contact_ll = (RelativeLayout)this.findViewById(R.id.contact_ll);
		group_ll = (LinearLayout)this.findViewById(R.id.group_ll);
		
		progressLayout = (RelativeLayout)this.findViewById(R.id.progressLayout);
		
		contact_listview = (ListView) this.findViewById(R.id.contact_lv);
		group_listview = (ListView) this.findViewById(R.id.group_lv);
		
		contactDatas = new ArrayList<ContactP>();
		groupDatas = new ArrayList<Group1>();
		
		cAdapter = new SelectorContactAdapter(this, contactDatas);
		gAdapter = new SelectorGroupAdapter(this, groupDatas);
		
		contact_listview.setAdapter(cAdapter);
		group_listview.setAdapter(gAdapter);
		
		txlMenuLayout = (LinearLayout)findViewById(R.id.txmenull);
		txlMenuCount = txlMenuLayout.getChildCount();
		
		txlMenus = new LinearLayout[txlMenuCount];
		
		// 设置通讯录菜单事件处理
		for(int i=0;i<txlMenuCount;i++){
			txlMenus[i] = (LinearLayout)txlMenuLayout.getChildAt(i);
			txlMenus[i].setEnabled(true);
			txlMenus[i].setOnClickListener(txlMenuClick);
			// The tag is the tab index that txlMenuClick reads back.
			txlMenus[i].setTag(i); 
		}
		
		curTxl = 0;
		txlMenus[curTxl].setEnabled(false);
		// Closing the gate before the first load means taps during startup are queued in
		// pendingTxl.
		txlLoadOk = false;
		loadTxl(curTxl);
		
		this.input_ll = (LinearLayout)this.findViewById(R.id.input_ll);
		this.input_ll.setVisibility(View.GONE);
		
		EditText input_cancel = (EditText)this.findViewById(R.id.input_cancel);
		input_cancel.setOnClickListener(this);
		
		EditText input_ok = (EditText)this.findViewById(R.id.input_ok);
		input_ok.setOnClickListener(this);
		
		this.input_et = (EditText)this.findViewById(R.id.input_et);
		
		SideBar pinyin_bar = (SideBar)this.findViewById(R.id.pinyin_bar);
		pinyin_bar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangeListener());
		TextView pinyin_tv = (TextView)this.findViewById(R.id.pinyin_tv);
		pinyin_bar.setTextView(pinyin_tv);
	}
	
	// 通讯录菜单点击后事件
	private OnClickListener txlMenuClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			selTxl(pos);
		}
	};
	
	// 通讯录菜单
	private void selTxl(int index){
		// Example: while tab 0 loads, tapping tab 2 and then tab 1 leaves pendingTxl at 1, so only
		// tab 1 opens when the load ends.
		if(txlLoadOk){
			txlLoadOk = false;
			// An index outside the menu, or equal to the current tab, reopens the gate and changes
			// nothing.
			if(index<0 || index>txlMenuCount-1 || curTxl == index){
				txlLoadOk = true;
				return;
			}
			txlMenus[curTxl].setEnabled(true);
			txlMenus[index].setEnabled(false);
			//load
			if(curTxl != index){
				// For tabs 0 to 2 the gate stays closed until the handler sees LOAD_CONTACT_SUSS;
				// the group tab reopens it inside loadTxl.
				loadTxl(index);
			}
			curTxl = index;
			// The chosen tab's label turns white and the others take the dim color; any index
			// above 2 highlights the group label.
			if(index == 0){
				quanbu.setTextColor(Color.WHITE);
				waixian.setTextColor(0xFF6B8898);
				neixian.setTextColor(0xFF6B8898);
				qunzu.setTextColor(0xFF6B8898);
			}else if(index == 1){
				quanbu.setTextColor(0xFF6B8898);
				waixian.setTextColor(Color.WHITE);
				neixian.setTextColor(0xFF6B8898);
				qunzu.setTextColor(0xFF6B8898);
			}else if(index == 2){
				quanbu.setTextColor(0xFF6B8898);
				waixian.setTextColor(0xFF6B8898);
				neixian.setTextColor(Color.WHITE);
				qunzu.setTextColor(0xFF6B8898);
			}else {
				quanbu.setTextColor(0xFF6B8898);
				waixian.setTextColor(0xFF6B8898);
				neixian.setTextColor(0xFF6B8898);
				qunzu.setTextColor(Color.WHITE);
			}
		} else {
			pendingTxl = index;
		}
	}
	
	// 加载通讯录
	private void loadTxl(int index){
		// Contact tabs hide both lists and show the progress view until the worker reports back.
		if(index == 0 || index == 1 || index == 2){
			contact_ll.setVisibility(View.GONE);
			group_ll.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			contactDatas.clear();
			new Thread(new LoadTxl(index)).start();
		}else{
			// Group tab: groups are read on the main thread without a worker, so the gate reopens
			// right away.
			contact_ll.setVisibility(View.GONE);
			group_ll.setVisibility(View.VISIBLE);
			contactDatas.clear();
			Group1Dao gdao = new Group1Dao();
			List<Group1> datas = gdao.listGroup();
			groupDatas.clear();
			for(Group1 g:datas){
				groupDatas.add(g);
			}
			gAdapter.notifyDataSetChanged();
			txlLoadOk = true;
		}
	}
	
	/**
	 * Fills contactDatas and pinyinIndexMap for one contact tab off the main thread, then posts
	 * LOAD_CONTACT_SUSS; an index other than 0 to 2 posts nothing, but loadTxl only starts it with
	 * those.
	 */
	private class LoadTxl implements Runnable {
		private int index;
		
		public LoadTxl(int txlIndex){
			index = txlIndex;
		}
		@Override
		public void run() {
			System.out.println("LoadTxl start");
			contactDatas.clear();
			pinyinIndexMap.clear();
			ContactDao dao = new ContactDao();
			if(index == 0){
				List<ContactP> contactPhone = PhoneContactsDao.getPhoneContacts();
				for(ContactP cp : contactPhone){
					contactDatas.add(cp);
					// Each contact needs a non-empty pinyin, since its first char is read.
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				// The outer-line and inner-line lists are static caches on MtsmApplication, read
				// from ContactDao only while null and reused by every later load.
				if(MtsmApplication.contactOuterLine == null){
					MtsmApplication.contactOuterLine = dao.getContactListOuterLine();
				}
				for(ContactP cp : MtsmApplication.contactOuterLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				if(MtsmApplication.contactInnerLine == null){
					MtsmApplication.contactInnerLine = dao.getContactListInnerLine();
				}
				for(ContactP cp : MtsmApplication.contactInnerLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			}else if(index == 1){
				List<ContactP> contactPhone = PhoneContactsDao.getPhoneContacts();
				for(ContactP cp : contactPhone){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				if(MtsmApplication.contactOuterLine == null){
					MtsmApplication.contactOuterLine = dao.getContactListOuterLine();
				}
				for(ContactP cp : MtsmApplication.contactOuterLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			}else if(index == 2){
				if(MtsmApplication.contactInnerLine == null){
					MtsmApplication.contactInnerLine = dao.getContactListInnerLine();
				}
				for(ContactP cp : MtsmApplication.contactInnerLine){
					contactDatas.add(cp);
					pinyinIndexMap.put(cp.getPinyin().charAt(0),String.valueOf(cp.getPinyin().charAt(0)));
				}
				handler.sendEmptyMessage(LOAD_CONTACT_SUSS);
			}
			System.out.println("LoadTxl end");
		}
		
	};
	
	/**
	 * Appends one header ContactP per pinyin letter (type 100, name and tel set to the letter),
	 * sorts with ContactComparator, then maps each header name to its row. Example: if sorting
	 * gives [l header, li, liu, z header, zhang], pinyinPositionMap becomes l→0 and z→3.
	 * contactDatas is cleared before each load, so headers from an earlier tab are gone.
	 */
	private void contactAdpterDataSetChanged(){
		pinyinPositionMap.clear();
		Set keys = pinyinIndexMap.keySet();
		for (Object key : keys) {
			String s = (String) pinyinIndexMap.get(key);
			
			ContactP cp = new ContactP();
			cp.setName(s);
			cp.setTel(s);
			cp.setType(100);
			
			contactDatas.add(cp);
		}
		Comparator<ContactP> comp = new ContactComparator();
		Collections.sort(contactDatas, comp);
		
		for (int i=0;i<contactDatas.size();i++) {
			ContactP cp = contactDatas.get(i);
			if(cp.getType() == 100){
				pinyinPositionMap.put(cp.getName(), i);
			}
		}
		cAdapter.notifyDataSetChanged();
	}

	private class OnTouchingLetterChangeListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// A letter with no header row leaves the list where it is; the match is on the exact
			// string the side bar sends.
			if(pinyinPositionMap.containsKey(s)){
				int position = (Integer) pinyinPositionMap.get(s);
				contact_listview.setSelection(position);
			}
		}
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled child screen leaves this screen open.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SEARCH_CONTACT:
				// The search screen's picks are passed straight back; an empty list keeps this
				// screen open.
				ArrayList<CharSequence> al = data.getCharSequenceArrayListExtra("datas");
				if(al.size()>0){
					Intent intent = new Intent();
					intent.putCharSequenceArrayListExtra("datas", al);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case INPUT_NUMBER:
				String input = data.getStringExtra("input");
				if(input != null && !"".equals(input.trim())){
					ContactSelectorResult csr = new ContactSelectorResult();
					// Non-digits are stripped, e.g. "(010) 555-12" becomes "01055512". A name
					// found for that number is used, otherwise the digits themselves; input with
					// no digit keeps the screen open.
					String tel = input.replaceAll("\\D+", "");
					if(!"".equals(tel)){
						String name = ContactUtil.getNameByTelno(tel);
						if(name == null){
							name = tel;
						}
						
						csr.setName(name);
						csr.setTel(tel);
						
						ArrayList<CharSequence> al2 = new ArrayList<CharSequence>();
						al2.add(csr);
						
						Intent intent = new Intent();
						intent.putCharSequenceArrayListExtra("datas", al2);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm  =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			// Back reports RESULT_CANCELED with an empty intent.
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.ll_input:
			Intent ii = new Intent(mcontext, InputDialog.class);
			ii.putExtra("hint", "输入电话号码");
			ii.putExtra("inputType", InputType.TYPE_CLASS_PHONE);
			startActivityForResult(ii, INPUT_NUMBER);
			break;
		case R.id.ll_search:
			Intent search = new Intent(mcontext, SelectorSearchUI.class);
		    startActivityForResult(search, SEARCH_CONTACT);
			break;
		case R.id.ok_btn:
			GroupMemberDao gmdao = new GroupMemberDao();
			Map<String, ContactSelectorResult> resMap = new HashMap<String, ContactSelectorResult>();
			// cAdapter.checks holds the ticked contacts. Entries whose tel has no digit are
			// skipped, and the rest are keyed by sr.getTel(), set from the unstripped tel, so
			// ticked entries sharing a tel give one result. The returned list follows HashMap
			// order, not list order.
			Map<String, ContactP> map2 = cAdapter.checks;
			Set keys2 = map2.keySet();
			for (Object key : keys2) {
				ContactP cp = map2.get(key);
				String tel = cp.getTel().replaceAll("\\D+", "");
				if(!"".equals(tel)){
					ContactSelectorResult sr = new ContactSelectorResult();
					sr.setName(cp.getName());
					sr.setTel(cp.getTel());
					
					resMap.put(sr.getTel(), sr);
				}
			}
			ArrayList<CharSequence> al2 = new ArrayList<CharSequence>();
			Set keys3 = resMap.keySet();
			for (Object key : keys3) {
				ContactSelectorResult sr = resMap.get(key);
				al2.add(sr);
			}
			Intent iii = new Intent();
			iii.putCharSequenceArrayListExtra("datas", al2);
			setResult(RESULT_OK, iii);
			finish();
			break;
		case R.id.input_cancel:
			input_ll.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.input_ok:
			// The inline panel takes the trimmed text as typed, without stripping non-digits. The
			// name falls back to that text unless ContactDao finds a contact and a name for its
			// pid; empty text just hides the panel.
			String tel = input_et.getText().toString().trim();
			if(!"".equals(tel)){
				ContactSelectorResult csr = new ContactSelectorResult();
				csr.setName(tel);
				csr.setTel(tel);
				
				ContactDao cdao = new ContactDao();
				Contact c = cdao.getContactByTel(tel);
				if(c != null){
					String name = cdao.getNameByPid(c.getPid());
					if(name != null){
						csr.setName(name);
					}
				}
				
				ArrayList<CharSequence> al3 = new ArrayList<CharSequence>();
				al3.add(csr);
				Intent input_ok = new Intent();
				input_ok.putCharSequenceArrayListExtra("datas", al3);
				setResult(RESULT_OK, input_ok);
				finish();
			}else{
				input_ll.setVisibility(View.GONE);
			}
			// The keyboard is hidden whether or not a number was returned.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

}
