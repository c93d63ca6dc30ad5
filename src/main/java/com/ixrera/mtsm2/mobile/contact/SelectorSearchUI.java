/*
 * Lets the user search contacts by typed text, tick several of them, and return the ticked ones to
 * the caller. Each edit of the search box runs afterTextChanged, which rebuilds contactDatas from
 * the ContactDao results followed by the PhoneContactsDao results. When the input looks like a
 * phone number that no result matches exactly, it also adds the typed number itself. MyAdapter
 * shows contactDatas and keeps ticks in its checks map keyed by telephone. The OK button turns
 * that map into ContactSelectorResult items in the "datas" extra and finishes with RESULT_OK.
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
import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录搜索界面
 */
public class SelectorSearchUI extends Activity implements View.OnClickListener{
	private ListView listView;
	/**
	 * The adapter holds this same list object, so clearing or refilling it and then calling
	 * notifyDataSetChanged is how the rows on screen change.
	 */
	private ArrayList<ContactP> contactDatas;
	private MyAdapter adapter;
	private ClearEditText et;
	private RelativeLayout progressLayout;
	private Handler handler;
	private final int LOAD_CONTACT_SUSS = 201;
	private LinearLayout top_ll;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOAD_CONTACT_SUSS:
						adapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
						break;
				}
			}
		};
		
		setContentView(R.layout.sl_search_contact_selector);
		listView = (ListView) findViewById(R.id.listView2);
		contactDatas = new ArrayList<ContactP>();
		// The adapter keeps contactDatas itself, not a copy, which is why afterTextChanged edits
		// contactDatas directly.
		adapter = new MyAdapter(this,contactDatas);
		listView.setAdapter(adapter);
		
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		et = (ClearEditText) findViewById(R.id.search_et);
		et.addTextChangedListener(twatcher);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		System.out.println("SearchContactUI onstart");
		super.onStart();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		et.requestFocus();
		// Emptying the box fires afterTextChanged with empty text, which hides the list and drops
		// every tick, so each return to this screen starts a fresh search.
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
				
				// The comparison uses trimmed text, so adding or removing only outer spaces keeps
				// the ticks. Any other change, such as "138" to "1380", drops them even if a
				// ticked contact is still listed.
				if(!input.equals(et_pre)){
					adapter.checks.clear();
				}
				
				et_pre = et.getText().toString().trim();
				
				top_ll.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.input_dialog_center));
				ContactDao cdao = new ContactDao();
				// The flag becomes true when any database or phone result has a telephone exactly
				// equal to the input; that exact match suppresses the extra entry added below.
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
				// For input "13800", which is three or more characters, accepted by
				// StringUtil.isNumeric and matched by no telephone, a ContactP with name,
				// telephone and pinyin all "13800" goes to position 0, so it shows first and can
				// be ticked like any contact. Input "13" gets no such entry.
				if(input.length()>=3 && StringUtil.isNumeric(input) && !hasInput){
					ContactP cp = new ContactP();
					cp.setName(input);
					cp.setTel(input);
					cp.setPinyin(input);
					contactDatas.add(0,cp);
				}
				adapter.notifyDataSetChanged();
			}else{
				// Empty or blank text hides the list, drops all ticks and stores the trimmed text
				// as the previous value.
				top_ll.setBackgroundDrawable(getResources().getDrawable(
						android.R.color.transparent));
				listView.setVisibility(View.GONE);
				adapter.checks.clear();
				et_pre = et.getText().toString().trim();
			}
		}
	};

	/**
	 * Renders contactDatas rows and owns the tick state. checks maps a telephone to the contact
	 * ticked under it, so two rows with the same telephone share one tick.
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
			// A new listener is set on every bind because rows are recycled for other positions;
			// it captures this position's contact c, so a touch toggles the right entry.
			h.item_chk.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					final int action = event.getAction();
					switch (action) {
						// Only ACTION_DOWN toggles and reports the event handled; other actions
						// return false, so one touch toggles once.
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
			// The icon is reset from checks on every bind so a recycled row does not keep the
			// previous contact's tick.
			if(checks.containsKey(c.getTel())){
				h.item_chk.setImageResource(R.drawable.item_chk);
			}else{
				h.item_chk.setImageResource(R.drawable.item_unchk);
			}
			
			return view;
		}

		/**
		 * Caches the row's child views in the view tag, so findViewById runs only when a row is
		 * first inflated.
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
				// Keyed by the cleaned number, so ticked contacts whose telephones differ only in
				// separators collapse into one result, and the one met later in map order wins.
				resMap.put(sr.getTel(), sr);
				System.out.println(sr.getTel());
			}
			// The returned order follows HashMap iteration, not the order of ticking or listing.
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

}
