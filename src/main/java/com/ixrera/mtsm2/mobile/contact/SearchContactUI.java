/*
 * Provides a search screen over locally stored contacts and hands the tapped person back to the
 * calling activity as its result. On create it reads the admin flag and, for non-admins, loads
 * book and directory grants on a background thread, reads the corp id, and attaches a text watcher
 * to the search field. Each text change reruns the search on the UI thread. With directory 0 or 1
 * it searches all contacts and keeps only those matching a grant; with any other directory it
 * searches inside that directory with no grant check. The inner adapter draws each row by contact
 * type.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.SetPermissionData;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ContactInfoUI;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class SearchContactUI extends Activity  implements AdapterView.OnItemClickListener{
	private ClearEditText et;
	private Handler handler;
	private MyAdapter adapter;
	private ListView listView;
	private LinearLayout top_ll;
	private RelativeLayout progressLayout;
	private ArrayList<ContactP> contactDatas;
	/**
	 * Message code the handler answers by refreshing the list and hiding the progress layout.
	 */
	private final int LOAD_CONTACT_SUSS=201;
	private String sCorpid;
	/**
	 * Grants as maps that always hold both BOOKID and DIRID; it stays null for admins, and
	 * checkPersonInRole returns true for them before ever reading it.
	 */
	private ArrayList<HashMap<String, Integer>> roleData;
	/**
	 * Set from the intent's chose_person extra; when true, contact rows hide their call button.
	 */
	private boolean chose_person;
	/**
	 * Directory to search in, taken from the "dirId" key of the "bundle" extra; it stays 0 without
	 * that extra and is reset to 0 when no matching directory exists, which selects the search
	 * over all contacts.
	 */
	private int dirid;
	private boolean admin=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grant list fills in asynchronously, so a search typed before the request finishes is
		// filtered against only the grants added so far.
		loadRoleData();
		sCorpid=MtsmApplication.getSharePreferenceUtil().getCorpId();
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case  LOAD_CONTACT_SUSS :
					adapter.notifyDataSetChanged();
					 progressLayout.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				
			}
		};
		setContentView(R.layout.sl_search_contact);
		// Must run before any row is drawn, because getView reads chose_person.
		disposeIntentData();
		
		CharSequence edHint = getIntent().getCharSequenceExtra("hint");
		listView=(ListView)findViewById(R.id.listView2);
		contactDatas = new ArrayList<ContactP>();
		adapter = new MyAdapter(this, contactDatas);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		top_ll = (LinearLayout)findViewById(R.id.top_ll);
		// The field background stays transparent while the query is blank; afterTextChanged swaps
		// in input_dialog_center once there is text.
		top_ll.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		 et=(ClearEditText)findViewById(R.id.search_et);
		et.addTextChangedListener(twatcher);
		
		et.setHint(edHint);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null){
			dirid=bundle.getInt("dirId");
		}
		
		// Keeps the keyboard shown on entry; onDestroy hides it again.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * 从宿主界面获取的数据
	 */
	private void disposeIntentData() {
		chose_person = getIntent().getBooleanExtra("chose_person", false);
	}


	
	
	//加载角色
		private void loadRoleData(){
			// Admins skip the grant request entirely, and every contact passes checkPersonInRole
			// for them.
			admin=MtsmApplication.getInstance().getSpUtil().getADMIN();
				if(!admin){
					roleData=new ArrayList<HashMap<String,Integer>>();
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(!admin){
								SetPermissionData soap = new DataFromSoap();
								// A null response leaves roleData empty, so a non-admin search
								// then keeps no contacts from the unfiltered branch.
								JSONArray personRole = soap.getPersonRole(Integer.parseInt(MtsmApplication.getInstance().getSpUtil().getpId()));
									if(personRole!=null){
										for(int j=0;j<personRole.length();j++){
											try {
												// A row missing BOOKID or DIRID throws here and is
												// skipped by the empty catch; the remaining rows are
												// still added.
												JSONObject jsonObject = personRole.getJSONObject(j);
												int bookid = jsonObject.getInt("BOOKID");
												int dirid = jsonObject.getInt("DIRID");
												HashMap<String,Integer> role=new HashMap<String, Integer>();
												role.put("BOOKID", bookid);
												role.put("DIRID", dirid);
												roleData.add(role);
												
											} catch (JSONException e) {
											}
										}
									}
										
								
							}
						}
						
					}).start();
				}
				
		}


	@Override
	protected void onStart() {
		super.onStart();
		// Hides the list whenever the query is blank, including when the activity returns to the
		// foreground.
		if(et.getText().toString().trim().equals("")){
			top_ll.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that onCreate forced visible before the window goes away.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		super.onDestroy();
	}
	
	TextWatcher twatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			et.handleClearButton();
			if (et.getText().toString().trim().equals("")) {
				top_ll.setBackgroundDrawable(getResources().getDrawable(
						android.R.color.transparent));
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				// contactDatas is the same list object the adapter holds, so clearing and
				// refilling it and then calling notifyDataSetChanged redraws the rows.
				contactDatas.clear();
				String input = et.getText().toString().trim();
				top_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.input_dialog_center));
				ContactDao cdao=new ContactDao();
				BookDir dir=new BookDirDao().getBookDir(Integer.parseInt(sCorpid), -1, dirid);
				// A missing directory falls back to dirid 0, the search over all contacts.
				if(dir==null){
					dirid=0;
				}
				// Example: a non-admin whose only grant is book 5, directory 12 sees a matching
				// contact in book 5, directory 12, but not one in book 5, directory 13.
				if(dirid==0||dirid==1){
					 List<ContactP> datas1 = cdao.searchContactList2(input);
					  for (ContactP c : datas1) {
							boolean checkPersonInRole = checkPersonInRole(c);
							if(checkPersonInRole){
								contactDatas.add(c);
								
							}
						}
				}else{
					
					// This branch searches by the directory's idindex and adds every hit without
					// checking grants.
					List<ContactP> datas2 = cdao.searchContactListByDir(input,dir.getIdindex());
					System.out.println(dir.getIdindex());
					for (ContactP c : datas2) {
						contactDatas.add(c);
					}
				}
				
				 
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header views are added to the list, so the position indexes contactDatas directly.
		ContactP data = adapter.getItem(position);
		PersonDao personDao=new PersonDao();
		// The person is looked up by corp id and book id as strings plus the pid; a null result
		// shows a toast and keeps the screen open.
		New_Address_Bean personBean = personDao.getPersonBean(
	              String.valueOf(data.getCorpid()),String.valueOf(data.getBookid()),
				  data.getPid());
		if(personBean==null){
			UIUtils.makeToakt("非法的人员选择");
		}else{
			Intent intent=new Intent();
			intent.putExtra("personBean", personBean);
			// On success the person goes back under the personBean extra with RESULT_OK, and the
			// activity finishes.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Returns true for admins; otherwise true only if some grant has both the same book id and the
	 * same directory id as the contact.
	 */
	private boolean checkPersonInRole(ContactP cp){
		if(!admin){
			int bookid = cp.getBookid();
			int dirid = cp.getDirid();
			for(int i=0;i<roleData.size();i++){
				HashMap<String, Integer> hashMap = roleData.get(i);
				Integer roleBookId = hashMap.get("BOOKID");
				Integer roleDirid = hashMap.get("DIRID");
				// The Integer values unbox here; loadRoleData always puts both keys, so neither is
				// null.
				if(bookid==roleBookId&&dirid==roleDirid){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Renders the contactDatas list it shares with the activity: types 0 and 2 use the contact
	 * row, type 1 sl_qunzu_item, and type 100 a pinyin index header.
	 */
	class MyAdapter extends BaseAdapter {
		private String TAG = this.getClass().getSimpleName();
		private ArrayList<ContactP> list = new ArrayList<ContactP>();

		private Context context;

		public MyAdapter(Context context, ArrayList<ContactP> list) {
			this.context = context;
			// With a null list the adapter keeps its own empty list, and later changes to the
			// caller's list are not shown.
			if (list == null) {
				this.list = new ArrayList<ContactP>();
			} else {
				this.list = list;
			}
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public ContactP getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final ContactP c = list.get(position);
			Holder h;
			if (convertView == null) {
				h = new Holder();
				switch (c.getType()) {
				case 0:
				case 2:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.sl_tongxunlu, parent, false);
					break;
				case 1:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.sl_qunzu_item, parent, false);
					break;
				case 100:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.sl_pinyin_index, parent, false);
					break;
				}
				h.type = c.getType();
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
				// A recycled view built for another type is dropped and a new one inflated, since
				// layouts and holder fields differ by type.
				if (h.type != c.getType()) {
					h = new Holder();
					switch (c.getType()) {
					case 0:
					case 2:
						convertView = LayoutInflater.from(context).inflate(
								R.layout.sl_tongxunlu, parent, false);
						break;
					case 1:
						convertView = LayoutInflater.from(context).inflate(
								R.layout.sl_qunzu_item, parent, false);
						break;
					case 100:
						convertView = LayoutInflater.from(context).inflate(
								R.layout.sl_pinyin_index, parent, false);
						break;
					}
					h.type = c.getType();
					convertView.setTag(h);
				}
			}

			switch (c.getType()) {
			case 0:
			case 2:
				// Views are looked up again on every bind rather than read back from the holder.
				h.pic = (ImageView) convertView.findViewById(R.id.tx1);
				h.name = (TextView) convertView.findViewById(R.id.tx2);
				h.tel = (TextView) convertView.findViewById(R.id.tx3);
				h.call = (ImageView) convertView.findViewById(R.id.call);
				h.goto_chat = (ImageView) convertView
						.findViewById(R.id.goto_chat);

				h.pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println(HanziToPinyin.getPinYin(c.getName()));
						// Only type 0 rows open contact details from the avatar; a tap on a type 2
						// avatar does nothing.
						if(c.getType()==0)
						{
							Intent intent = new Intent(context,
									ContactInfoUI.class);
							intent.putExtra("cp", c);
							context.startActivity(intent);
						}

					}
				});
				h.name.setText(c.getName());
				c.getTel();
				h.tel.setTextColor(0xFF808080);
				h.tel.setText(c.getTel());
				// The call button is hidden while the screen is used to pick a person.
				if (SearchContactUI.this.chose_person) {
					h.call.setVisibility(View.GONE);
				} else {
					h.call.setVisibility(View.VISIBLE);
				}

				h.call.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Tools.call(context, c.getTel());
					}
				});
				// The chat button is hidden on every row; its listener targets type 1 with the pid
				// found for the number when Tools.hasUserid accepts it, otherwise type 2 with the
				// raw number.
				h.goto_chat.setVisibility(View.GONE);
				h.goto_chat.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, P2PChatUI.class);
						Bundle bundle = new Bundle();
						if (Tools.hasUserid(c.getTel())) {
							bundle.putInt("ttype", 1);
							bundle.putString("tid", Tools.getPidByTel(c.getTel()));
						} else {
							bundle.putInt("ttype", 2);
							bundle.putString("tid", c.getTel());
						}
						intent.putExtras(bundle);
						context.startActivity(intent);
						BroadcastManager.chatUIOpen(1, c.getPid());
					}
				});
				// The click listener is set only for these contacts. Other rows have it cleared,
				// so the list's item click handles them.
				if(c.isMeiShiContact()){
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Tools.openMsWebWindow(context, c);
						}
					});
				}else{
					convertView.setOnClickListener(null);
					convertView.setClickable(false);
				}
				Tools.face(context, h.pic, c.getTel());
				break;
			case 100:
				// Index headers use tx1 as their text, whereas contact rows use tx1 as the avatar
				// image.
				h.name = (TextView) convertView.findViewById(R.id.tx1);
				h.name.setText(c.getName());
				break;
			case 1:
				h.pic = (ImageView) convertView.findViewById(R.id.tx1);
				h.name = (TextView) convertView.findViewById(R.id.tx2);
				h.name.setText(c.getName());
				h.pic.setImageResource(R.drawable.qunzu);
				break;
			}

			

			return convertView;
		}

		class Holder {
			int type;

			ImageView pic;
			TextView name;
			TextView tel;
			ImageView call;
			ImageView goto_chat;

		}
	}
	
	
}
