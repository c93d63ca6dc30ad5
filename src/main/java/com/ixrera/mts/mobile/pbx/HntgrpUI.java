/*
 * Activity that lists the Hntgrp records stored on the device and places a phone call to the id of
 * the row tapped. onCreate must call initUITitle, loadData and initList in that order, after the
 * main layout is added into the content container. initList finds main_lv and
 * empty_conversation_tv inside that added layout, and it wraps grpItems only after loadData has
 * filled the list. The adapter shares the grpItems list rather than copying it. The back button in
 * the title bar closes the activity.
 */
package com.ixrera.mts.mobile.pbx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.HntgrpDao;
import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class HntgrpUI extends MyActivity{
		private LinearLayout content;
		private View content_lv;
		private MMImageButton leftBtn,rightBtn;
		private BtnOnClickListener listener;
		private TextView title,empty_conversation_tv;
		private LayoutInflater inflater;
	   
		private ListView main_lv;
		HntgrpAdapter hntgrp_adapter;
		
	   Context mContext = null;
	   /**
	    * Filled by loadData and handed to the adapter as the same list object, so both see the
	    * same items.
	    */
	   private ArrayList<HntgrpItem> grpItems = new ArrayList<HntgrpItem>();
	   
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mm_pref);
			mContext = this;
			inflater=(LayoutInflater)getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			content=(LinearLayout)findViewById(R.id.content_lv);
			content_lv=inflater.inflate(R.layout.main, null);
			// The inflated main layout must be attached here, because findViewById in initList can
			// only find views inside the activity's hierarchy.
			content.addView(content_lv, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			initUITitle();
			loadData();
			initList();
		}
	
	public void initUITitle(){
		leftBtn=(MMImageButton)findViewById(R.id.title_left);
		rightBtn=(MMImageButton)findViewById(R.id.title_right);
		title=(TextView)findViewById(R.id.title);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);
		leftBtn.setTitle(R.string.app_back);
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(android.R.color.transparent);//不设置图片则右按钮为透明
		
		listener=new BtnOnClickListener();
		// The right button gets the shared listener, but its id falls to the default branch, so a
		// tap on it does nothing.
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
		title.setText(R.string.ccenter);
	}
	
	public class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the left title button has an action, and that action ends the activity.
			switch(v.getId()){
			case R.id.title_left:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Turns each persistence Hntgrp from the DAO into a display item and appends it, keeping the
	 * DAO's order.
	 */
	public void loadData() {
		HntgrpDao dao = new HntgrpDao();
		List<com.ixrera.mts.mobile.persistence.model.Hntgrp> datas = dao.getList();
		for (int i = 0; i<datas.size(); i++) {
			com.ixrera.mts.mobile.persistence.model.Hntgrp	 hntgrp= datas.get(i);
			HntgrpItem grpItem = new HntgrpItem(hntgrp);
			grpItems.add(grpItem);
		}
		
	}
	

	public void initList() {

		main_lv=(ListView)findViewById(R.id.main_lv);
		empty_conversation_tv=(TextView)findViewById(R.id.empty_conversation_tv);
		// The adapter wraps grpItems after loadData has run, so the first layout already shows
		// every loaded row.
		hntgrp_adapter=new HntgrpAdapter(HntgrpUI.this,grpItems);
		main_lv.setAdapter(hntgrp_adapter);
		main_lv.setOnItemClickListener(new ListView.OnItemClickListener() {
		        @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	            ListView listView = (ListView) adapterView;
	            // The adapter's getItem returns the HntgrpItem at this position, so this cast
	            // matches what the adapter holds.
	            HntgrpItem item = (HntgrpItem) listView.getItemAtPosition(position);
	            int hntid=item.getHntid();
	            
	            // The integer id becomes the dialled number, so an id of 801 gives "tel:801".
	            // ACTION_CALL places the call at once instead of opening the dialer, and it needs
	            // the CALL_PHONE permission.
	            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hntid));
		        startActivity(intent);
	            
	        } 
	    });
	
		// The empty-state text is hidden only when there are rows; otherwise it keeps whatever
		// visibility the layout gives it.
		if(grpItems!=null&&grpItems.size()!=0){
			empty_conversation_tv.setVisibility(View.GONE);
		}
	}

}
