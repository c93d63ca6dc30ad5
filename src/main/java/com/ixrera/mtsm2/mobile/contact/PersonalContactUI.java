/*
 * Shows the phone's contacts in one list grouped under letter headers, with a side bar that jumps
 * to a letter. onCreate shows a progress layout and starts LoadPersonalTxl, which reads the
 * contacts from PhoneContactsDao, fills contactDatas and both letter maps on its worker thread and
 * then sends LOAD_CONTACT_SUCCESS. The main-thread handler passes the list to the adapter and
 * swaps the progress layout for the list.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mtsm2.mobile.ContactAdapter;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.ContactToolBar;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.SideBar;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PersonalContactUI extends MyActivity implements View.OnClickListener{
	private final int LOAD_CONTACT_SUCCESS = 201;

	/**
	 * The first map is keyed by the initial character and only records which letters already have
	 * a header; the second maps a letter string to that header's position in contactDatas.
	 */
	private final Map pinyinIndexMap = new HashMap();
	private final Map pinyinPositionMap = new HashMap();
	private ListView lvContact;
	private RelativeLayout progressLayout;
	private ContactAdapter contactAdpter;
	private ArrayList<ContactP> contactDatas;//个人通讯录列表数据
	private Handler handler;
	private SharePreferenceUtil mSpUtil;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_personalcontact);
        mSpUtil = MtsmApplication.getInstance().getSpUtil();
        
        handler = new Handler(){
	    	@Override
	        public void handleMessage(Message msg){
	            switch (msg.what){
	                case LOAD_CONTACT_SUCCESS:
	                	// 数据准备完成,披露数据 
	                	progressLayout.setVisibility(View.GONE);
	                	// contactDatas is complete here, since the worker sends this message only
	                	// after its loop ends.
	                	contactAdpter.setDataSet(contactDatas);
	    				lvContact.setVisibility(View.VISIBLE);
	                    break;	                    
	                default:    
	                    break;    
	            }
	        }    
        };
        findViewById(R.id.back).setOnClickListener(this);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		lvContact = (ListView)findViewById(R.id.personalcontact_listview);
		contactDatas = new ArrayList<ContactP>();
		contactAdpter = new ContactAdapter(this,null);
		lvContact.setAdapter(contactAdpter);
		lvContact.setCacheColorHint(0);
		SideBar pinyin_bar = (SideBar)findViewById(R.id.hxt_pinyinbar);
		pinyin_bar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangeListener());
		TextView pinyin_tv = (TextView)findViewById(R.id.hxt_pinyin_tv);
		pinyin_bar.setTextView(pinyin_tv);
		
		progressLayout.setVisibility(View.VISIBLE);
		lvContact.setVisibility(View.GONE);
		ContactToolBar.init(this);
		new Thread(new LoadPersonalTxl()).start();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId())  
        {
        case R.id.back:   
        	this.finish();
        	break;
        default:    
        	        
        	break;    
        }  

	}
    
	private class LoadPersonalTxl implements Runnable{
		@Override
		public void run() {
			System.out.println("LoadPersonalTxl start");
			// The shared list and maps are emptied and refilled directly on this worker thread;
			// the only load is the one started in onCreate.
			contactDatas.clear();
			pinyinIndexMap.clear();
			pinyinPositionMap.clear();
			
			List<ContactP> phoneContact = PhoneContactsDao.getPhoneContacts();
			for (ContactP cp:phoneContact) {
				// The first contact whose pinyin starts with a new character gets a type 100
				// header row just before it. Example: "LI", "LIU", "WANG" give header L at 0, LI
				// at 1, LIU at 2, header W at 3, WANG at 4, with L mapped to 0 and W to 3.
				if(!pinyinIndexMap.containsKey(cp.getPinyin().charAt(0))){
					pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
					ContactP pyCp = new ContactP();
					pyCp.setName(String.valueOf(cp.getPinyin().charAt(0)));
					pyCp.setTel(String.valueOf(cp.getPinyin().charAt(0)));
					pyCp.setType(100);
					contactDatas.add(pyCp);
					pinyinPositionMap.put(pyCp.getName(), contactDatas.size()-1);//保留清空后重新赋值
				}
				contactDatas.add(cp);
			}
			handler.sendEmptyMessage(LOAD_CONTACT_SUCCESS);
			System.out.println("LoadPersonalTxl end");
		}
	}
	
	private class OnTouchingLetterChangeListener implements SideBar.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			// Looks forward from the touched letter to 'Z', then backward to 'A', then tries "#",
			// and selects the first header found. Example: with headers at L and W, touching M
			// selects W at 3, and touching Z selects W through the backward pass.
			char start = s.charAt(0);
			boolean ok = false;
			for (;start<='Z';start++) {
				if (pinyinPositionMap.containsKey(String.valueOf(start))) {
					int pos = (Integer) pinyinPositionMap.get(String.valueOf(start));
					lvContact.setSelection(pos);
					ok=true;
					break;
				}
			}
			if (!ok) {
				start = s.charAt(0);
				for (;start>='A';start--) {
					if (pinyinPositionMap.containsKey(String.valueOf(start))){
						int pos = (Integer) pinyinPositionMap.get(String.valueOf(start));
						lvContact.setSelection(pos);
						return;
					}
				}
				if (!ok) {
					if (pinyinPositionMap.containsKey("#")){
						int pos = (Integer) pinyinPositionMap.get("#");
						lvContact.setSelection(pos);
					}
				}
			}
		}
	}
}
