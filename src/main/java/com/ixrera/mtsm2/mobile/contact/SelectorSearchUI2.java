/*
 * Search-and-pick screen that also loads the directory persons in the background. onCreate starts
 * LoadTxl on a new thread, which turns each Person into a ContactP, adds one header entry per
 * distinct first pinyin character, sorts everything, records each header's position, and posts the
 * list to handler. On the UI thread the handler takes that list only if the search box is still
 * empty. Typing rebuilds contactDatas from ContactDao and PhoneContactsDao, MyAdapter keeps ticks
 * keyed by telephone, and OK returns digits-only results.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 通讯录搜索界面
 */
public class SelectorSearchUI2 extends Activity implements View.OnClickListener{
	private ListView listView;
	/**
	 * The adapter holds this same list object, so both the handler and afterTextChanged change the
	 * rows by editing it in place and calling notifyDataSetChanged.
	 */
	private ArrayList<ContactP> contactDatas;
	private MyAdapter adapter;
	private ClearEditText et;
	private RelativeLayout progressLayout;
	private Handler handler;
	private final int LOAD_CONTACT_SUSS = 201;
	/**
	 * Keyed by the first pinyin Character with that character as a String value, so persons
	 * sharing an initial leave one entry; LoadTxl clears and fills it on its worker thread.
	 */
	private final Map pinyinIndexMap = new HashMap();//拼音首字母
	/**
	 * Maps a header's initial to its index in the sorted list LoadTxl builds; that index matches
	 * contactDatas only after the handler copies the list in.
	 */
	private final Map pinyinPositionMap = new HashMap();//首字母索引项在列表中的位置
	private LinearLayout top_ll;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOAD_CONTACT_SUSS:
						// Search results typed in during the load are kept.
						if (et.getText().toString().trim().equals("")) {
							// msg.obj is the list LoadTxl built. Copying it into contactDatas,
							// instead of replacing the field, keeps the adapter, which holds
							// contactDatas, showing it.
							contactDatas.clear();
							contactDatas.addAll((List<ContactP>) msg.obj);
						}
						adapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
						break;
				}
			}
		};
		
		setContentView(R.layout.sl_search_contact_selector);
		listView = (ListView) findViewById(R.id.listView2);
		contactDatas = new ArrayList<ContactP>();
		adapter = new MyAdapter(this,contactDatas);
		listView.setAdapter(adapter);
		
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		et = (ClearEditText) findViewById(R.id.search_et);
		et.addTextChangedListener(twatcher);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		// 列表和视图就绪后再加载
		new Thread(new LoadTxl()).start();
	}

	@Override
	protected void onStart() {
		System.out.println("SearchContactUI onstart");
		super.onStart();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		et.requestFocus();
		// Emptying the box fires afterTextChanged with empty text, hiding the list and clearing
		// every tick each time the screen starts again.
		et.setText("");
	}

	@Override
	protected void onDestroy() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 强制隐藏键盘
		super.onDestroy();
	}

	@SuppressWarnings("rawtypes")
	private String et_pre;// 输入框的上一次输入的值，与当前值不同时清空已选项
	TextWatcher twatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@SuppressWarnings("unused")
		@Override
		public void afterTextChanged(Editable s) {
			et.handleClearButton();
			if (!et.getText().toString().trim().equals("")) {
				listView.setVisibility(View.VISIBLE);
				contactDatas.clear();
				String input = et.getText().toString().trim();
				
				// The comparison uses trimmed text, so only outer-space changes keep ticks; "138"
				// to "1380" clears them.
				if(!input.equals(et_pre)){
					adapter.checks.clear();
				}
				
				et_pre = et.getText().toString().trim();
				
				top_ll.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.input_dialog_center));
				ContactDao cdao = new ContactDao();
				// The flag becomes true when a database or phone result's telephone exactly equals
				// the input, which suppresses the typed-number entry below.
				boolean hasInput = false;
				List<ContactP> datas1 = cdao.searchContactList(input);
				for(ContactP cp : datas1){
					contactDatas.add(cp);
					if(input.equals(cp.getTel())){
						hasInput = true;
					}
				}
				
				List<ContactP> datas2 = PhoneContactsDao.searchPhoneContact(input);
				for(ContactP cp : datas2){
					contactDatas.add(cp);
					if(input.equals(cp.getTel())){
						hasInput = true;
					}
				}
				// For input "13800" with no exact telephone match, a ContactP whose name,
				// telephone and pinyin are "13800" is put first; inputs shorter than three
				// characters or rejected by StringUtil.isNumeric get none.
				if(input.length()>=3 && StringUtil.isNumeric(input) && !hasInput){
					ContactP cp = new ContactP();
					cp.setName(input);
					cp.setTel(input);
					cp.setPinyin(input);
					contactDatas.add(0,cp);
				}
				adapter.notifyDataSetChanged();
			}else{
				// Blank text hides the list, drops all ticks and stores the trimmed text as the
				// previous value.
				top_ll.setBackgroundDrawable(getResources().getDrawable(
						android.R.color.transparent));
				listView.setVisibility(View.GONE);
				adapter.checks.clear();
				et_pre = et.getText().toString().trim();
			}
		}
	};

	/**
	 * Shows contactDatas and owns the ticks; checks maps a telephone to its ticked contact, so
	 * rows with one telephone share a tick.
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<ContactP> list = new ArrayList<ContactP>();
		private Context context;
		public Map<String,ContactP> checks = new HashMap<String,ContactP>();
		public MyAdapter(Context context, ArrayList<ContactP> list) {
			this.context = context;
			if (list == null) {
				this.list = new ArrayList<ContactP>();
			} else {
				this.list = list;
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ContactP c = list.get(position);
			System.out.println(c.getTel());
			Holder h;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_contact_selector_item, parent, false);
				h = new Holder();
				h.pic = (ImageView) view.findViewById(R.id.tx1);
				h.name = (TextView) view.findViewById(R.id.tx2);
				h.tel = (TextView) view.findViewById(R.id.tx3);
				h.item_chk = (ImageView) view.findViewById(R.id.item_chk);
				
				view.setTag(h);
			} else {
				h = (Holder) view.getTag();
			}
			// Rebound on every call because recycled rows change position; the listener captures
			// this row's contact c, so a touch toggles the right entry.
			h.item_chk.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					final int action = event.getAction();
					switch (action) {
						// Only ACTION_DOWN toggles and returns true, so a single touch toggles
						// once.
						case MotionEvent.ACTION_DOWN:
							System.out.println(c.getTel());
						
							if(checks.containsKey(c.getTel())){
								checks.remove(c.getTel());
								((ImageView)v).setImageResource(R.drawable.item_unchk);
							}else{
								checks.put(c.getTel(), c);
								((ImageView)v).setImageResource(R.drawable.item_chk);
							}
							handled = true;
							break;
						default:
							break;
					}
					return handled;
				}
			});
			Tools.face(context, h.pic, c.getTel());
			
			h.name.setText(c.getName());
			h.tel.setText( c.getTel());

			Tools.face(context, h.pic, c.getTel());
			// Resetting the icon from checks stops a recycled row from showing the previous
			// contact's tick.
			if(checks.containsKey(c.getTel())){
				h.item_chk.setImageResource(R.drawable.item_chk);
			}else{
				h.item_chk.setImageResource(R.drawable.item_unchk);
			}
			
			return view;
		}

		/**
		 * Holds the row's child views in its tag, so lookups happen only on first inflation.
		 */
		class Holder {
			ImageView item_chk;
			TextView name;
			ImageView pic;
			TextView tel;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			Intent intent = new Intent();
			ArrayList list = new ArrayList();
			
			Map<String,ContactSelectorResult> resMap = new HashMap<String,ContactSelectorResult>();
			Map<String,ContactP> checkedMap = adapter.checks;
			for(Object key : checkedMap.keySet()){
				ContactP cp = checkedMap.get(key);
				
				// Keeps digits only, e.g. "138-0013 8000" becomes "13800138000"; a telephone with
				// no digits is skipped.
				String tel = cp.getTel().replaceAll("\\D+","");
				if("".equals(tel)){
					continue;
				}
				ContactSelectorResult sr = new ContactSelectorResult();
				sr.setName(cp.getName());
				sr.setTel(tel);
				// Keyed by the cleaned number, so ticked telephones differing only in separators
				// give one result; the order of the returned list follows HashMap iteration.
				resMap.put(sr.getTel(), sr);
				System.out.println(sr.getTel());
			}
			for(Object key : resMap.keySet()){
				list.add(resMap.get(key));
			}
			
			intent.putCharSequenceArrayListExtra("datas", list);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 加载内网通讯录
	 */
	private class LoadTxl implements Runnable {
		@Override
		public void run() {
			System.out.println("LoadTxl start");
			final ArrayList<ContactP> loaded = new ArrayList<ContactP>();
			pinyinIndexMap.clear();
			new ContactDao();
			
			// Integer.parseInt throws NumberFormatException when the stored corp id is not a
			// decimal integer, which ends the thread before any message is sent, so the handler
			// never hides the progress layout.
			int corpId = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
			PersonDao pdao = new PersonDao();
			List<Person> persons = pdao.listDirPersons(corpId, -1, 1);
		
			for(Person p : persons){
				ContactP cp = new ContactP();
				cp.setType(3);
				cp.setName(p.getName());
				cp.setCorpid(p.getCorpid());
				cp.setBookid(p.getBookid());
				cp.setDirid(p.getDirid());
				cp.setPid( String.valueOf(p.getPid()));
				cp.setPinyin(p.getPinyin());
				loaded.add(cp);
				// Reads each person's first pinyin character, so every pinyin must be non-empty.
				// Persons "zhang", "zhao" and "li" leave two keys, 'z' and 'l'.
				pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
			}
			
			pinyinPositionMap.clear();
			// 为每个首字母加一个索引项
			for (Object key :pinyinIndexMap.keySet()) {
				String s = (String)pinyinIndexMap.get(key);
				
				// Each initial gets a header entry whose name and telephone are that initial and
				// whose type is 100, the marker used after sorting to find headers. In the
				// example, three persons plus two headers give five entries.
				ContactP cp = new ContactP();
				cp.setName(s);
				cp.setTel(s);
				cp.setType(100);
				loaded.add(cp);
			}
			
			// 排序
			Comparator comp = new ContactComparator();
			// ContactComparator decides the final order, including where each header lands among
			// the persons.
			Collections.sort(loaded, comp);
			//构造pinyinPositionMap
			for(int i = 0 ; i< loaded.size() ; i++){
				ContactP cp = loaded.get(i);
				if(cp.getType() == 100){
					pinyinPositionMap.put(cp.getName(), i);
				}
			}
			System.out.println("order contactDatas ok");
			// Hands off to the UI thread, which fills the list, refreshes the adapter and hides
			// the progress layout. The list was built separately on this worker thread.
			handler.obtainMessage(LOAD_CONTACT_SUSS, loaded).sendToTarget();
			System.out.println("LoadTxl end");
		}

	}
}
