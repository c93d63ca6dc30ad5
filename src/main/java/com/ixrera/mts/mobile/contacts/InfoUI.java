/*
 * Shows one contact's name and phone numbers, chosen by the launching intent's TYPE and ID extras.
 * TYPE 'P' reads the device address book through PhoneContactsDao: the structured-name row fills
 * the name and each phone row becomes an item. Any other TYPE reads the ContactDao rows whose PID
 * equals ID. Each non-blank number takes its dntype from the subnumber table, or 0 when no row
 * matches, and InfoAdapter uses that value to choose how the number is called.
 */
package com.ixrera.mts.mobile.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class InfoUI extends MyActivity {

	Context mContext = null;
	/* Title */
	private LinearLayout content;
	private LayoutInflater inflater;
	private View content_v;
	private MMImageButton leftBtn;  
	private MMImageButton rightBtn; 
	private TextView title;    
	private BtnOnClickListener listener;
	
	private TextView name_tv;
	private ListView info_lv;
	/**
	 * Shared with info_adapter; loadData clears and refills it, then notifies the adapter.
	 */
	private ArrayList<InfoItem> infoItems = new ArrayList<InfoItem>();
	private InfoAdapter info_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
	
		/* UI Title */
		setContentView(R.layout.mm_pref);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		content = (LinearLayout) findViewById(R.id.content_lv);
		content_v = inflater.inflate(R.layout.contact_info, null);
		content.addView(content_v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		initUITitle();
		
		/* UI */
		name_tv = (TextView)findViewById(R.id.contact_info_name_tv);
		info_lv = (ListView)findViewById(R.id.contact_info_phone_lv);
		info_adapter = new InfoAdapter(this,infoItems);
		info_lv.setAdapter(info_adapter);
		info_lv.setTextFilterEnabled(true);
		
		loadData();
	}
	
	private void initUITitle(){
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);
		
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);//重设置背景?
		leftBtn.setTitle(R.string.app_back);
		
		rightBtn.setVisibility(View.VISIBLE);
		// The right button is visible but has a transparent background, and the listener below has
		// no case for it, so taps on it do nothing.
		rightBtn.setBackgroundResource(android.R.color.transparent);//重设置背景?
		
		listener = new BtnOnClickListener();
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
		
		title.setText("个人信息");
	}
	
	public class BtnOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
				finish();
				break;
			}
		}
	}
	
	private void loadData(){
		infoItems.clear();
		
		Bundle bundle = getIntent().getExtras(); 
		// A missing TYPE reads as char 0 and falls to the ContactDao branch; a missing ID reads as
		// 0.
		char type = bundle.getChar("TYPE");
		long id = bundle.getLong("ID");
		
		if(type=='P'){
			PhoneContactsDao dao = new PhoneContactsDao(mContext);
			List<ContactsData> infos = dao.queryContactInfo(id);//电话本详情查询
			
			for(ContactsData data : infos){
				if(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(data.getMinitype())){
					name_tv.setText(data.getData1());
				}else if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(data.getMinitype())){
					InfoItem item = new InfoItem();
					item.setPhone(data.getData1());
					
					// Blank numbers are skipped before any lookup, so they never reach the list.
					if(item.getPhone()==null || item.getPhone().trim().equals(""))
						continue;
					
					SubnumberDao subDao = new SubnumberDao();
					
					// Single quotes are doubled so that a number containing one stays inside the
					// SQL string literal; for example, 12'3 becomes '12''3'.
					String sql = "select dntype from subnumber where subnub='"+item.getPhone().replace("'", "''")+"'";
					Cursor cursor = subDao.execSql(sql);
					// Only the first matching row is used. With no match, dntype 0 makes
					// InfoAdapter dial the number directly.
					if(cursor.moveToNext()){
						item.setDntype(cursor.getInt(0));
					}else{
						item.setDntype(0);
					}
					cursor.close();
					infoItems.add(item);
				}
			}
		}else{
			ContactDao dao = new ContactDao();
			List<Contact> datas = dao.getList("WHERE PID="+id,new String[0]);//EGT查询
			for(Contact data : datas){
				// The row with infoid -100000 supplies the display name instead of a number; every
				// other row is treated as a number.
				if(data.getInfoid()==-100000){
					name_tv.setText(data.getInfo());
				}else{
					InfoItem item = new InfoItem();
					item.setPhone(data.getInfo());
					
					if(item.getPhone()==null || item.getPhone().trim().equals(""))
						continue;
					
					SubnumberDao subDao = new SubnumberDao();
					
					String sql = "select dntype from subnumber where subnub='"+item.getPhone().replace("'", "''")+"'";
					Cursor cursor = subDao.execSql(sql);
					if(cursor.moveToNext()){
						item.setDntype(cursor.getInt(0));
					}else{
						item.setDntype(0);
					}
					cursor.close();
					infoItems.add(item);
				}
			}
		}
		
		// The adapter is notified once, after the whole list is built.
		info_adapter.notifyDataSetChanged();
	}
	
}
