/*
 * Shows the corporate or personal contact screen chosen by the "GROUPTYPE" extra, listing contacts
 * and narrowing them as the user types in the search box. onCreate builds the title bar and the
 * list, hands the shared listItems to the adapter and loads once; each text change loads again.
 * Loading fills a fresh list, copies it into listItems, which the adapter reads directly, and then
 * notifies the adapter. Only the "CORP" group produces rows; any other value leaves the list
 * empty.
 */
package com.ixrera.mts.mobile.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class ContactListUI extends MyActivity {
	
	private Context mContext=null;  // context for this activity
	
	private LinearLayout content;
	
	private View content_v;
	
	private TextView title,empty_tv;
	
	private MMImageButton leftBtn,rightBtn;
	
	private BtnOnClickListener listener;
	
	private LayoutInflater inflater;
	
	private ListView datas_lv;
	
	/**
	 * Shared with the adapter by reference; loadData clears and refills it but never replaces it.
	 */
	private ArrayList<ContactListItem> listItems = new ArrayList<ContactListItem>();
	
	private ContactListAdapter list_adapter;
	
	private AutoCompleteTextView search_tv;
	
	private String corpid;
    
    private String userid;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The company and user IDs are read from shared preferences before super.onCreate and are
		// only stored in fields here.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil(); 
        corpid = mSpUtil.getCorpId();
        userid = mSpUtil.getUserId();
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.mm_pref);
		inflater = (LayoutInflater )this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = (LinearLayout)findViewById(R.id.content_lv);
		content_v = inflater.inflate(R.layout.main_search_listview, null);
		// The search list layout is added into the common page frame, and the findViewById calls
		// below find its views only after this addView.
		content.addView(content_v,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		listener = new BtnOnClickListener();
		initUITitle();
		
		search_tv = (AutoCompleteTextView)findViewById(R.id.main_search_listview_search_tv);
		empty_tv = (TextView)findViewById(R.id.main_search_listview_empty_tv);
		datas_lv = (ListView)findViewById(R.id.main_search_listview__lv);
		// The adapter must exist before loadData, because loadData calls notifyDataSetChanged on
		// it.
		list_adapter = new ContactListAdapter(this,listItems);
		datas_lv.setAdapter(list_adapter);
		datas_lv.setTextFilterEnabled(true);
		search_tv.addTextChangedListener(mTextWatcher);
		loadData();
		System.out.println("OK");
	}

	/**
	 * Rebuilds listItems from the corporate contacts held by the application object, keeping those
	 * whose info text contains the trimmed search key. For example, the key "li" keeps "Lina" and
	 * drops "Mark"; an empty key keeps every contact, including those with null info.
	 */
	private void loadData() {
		Bundle extras = getIntent().getExtras();
		String group = extras.getString("GROUPTYPE");
		listItems.clear();
		ArrayList<ContactListItem> datas = new ArrayList<ContactListItem>();
		if ("CORP".equals(group)) {
			MtsmApplication app = 
				(MtsmApplication)mContext.getApplicationContext();
			List<Contact> infos = app.getCorpContacts();
			String key = search_tv.getText().toString().trim();
			for (Contact info : infos) {
				// The match is a case-sensitive substring test on getInfo; when the key is not
				// empty, contacts with null info are skipped.
				if (key.length() > 0 && (info.getInfo() == null || !info.getInfo().contains(key))) {
					continue;
				}
				ContactListItem item = new ContactListItem();
				item.setType("CORP");
				item.setName(info.getInfo());
				item.setId(info.getPid());
				datas.add(item);
			}
		}
		
        for (ContactListItem item : datas) {
        	listItems.add(item);
        }
        list_adapter.notifyDataSetChanged();
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		// Every text change reloads the whole list; the empty label is shown only when nothing
		// matches, and the first load in onCreate leaves the label as it is.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			loadData();
			if (listItems.size() == 0) {
				empty_tv.setVisibility(View.VISIBLE);
			} else {
				empty_tv.setVisibility(View.GONE);
			}
		}

	};
	
	/**
	 * The title uses the same "CORP" test as loadData. Both title buttons get the listener, but
	 * its switch acts only on the back button, so the right button's clicks do nothing.
	 */
	private void initUITitle(){
		Bundle extras = getIntent().getExtras();
		String group = extras.getString("GROUPTYPE");
		
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);
		if ("CORP".equals(group)) {
			title.setText("公司通讯录");
		} else {
			title.setText("个人通讯录");
		}     
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);       
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);
		leftBtn.setTitle(R.string.app_back);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageFlag(true);
		rightBtn.setTitleLogo(getResources().getDrawable(R.drawable.mm_title_btn_add_contact));
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
	}
	
	public class BtnOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
			{
				finish();
				break;
			}
			}
		}
	 }
}
