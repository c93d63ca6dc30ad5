/*
 * Activity that lists the sub-numbers stored on the device and dials the tapped one when its type
 * allows it. onCreate adds the main layout into the content container, then calls initUITitle,
 * loadData and initList in that order. initList needs the added layout to find its views, and it
 * needs subItems already filled, since the adapter shares that same list. Rows whose dntype is
 * neither 1 nor 32 are shown but do nothing when tapped. The back title button closes the
 * activity.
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

import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class SubnumberUI extends MyActivity{
		private LinearLayout content;
		private View content_lv;
		private MMImageButton leftBtn,rightBtn;
		private BtnOnClickListener listener;
		private TextView title,empty_conversation_tv;
		private LayoutInflater inflater;
		private ListView main_lv;
		private SubnumberAdapter subItem_ad;
		private Intent intent;
		private String flag;
		Context mContext = null;
	   /**
	    * Filled by loadData and passed to the adapter as the same list object.
	    */
	   private ArrayList<SubnumberItem> subItems = new ArrayList<SubnumberItem>();
	   
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mm_pref);
			mContext = this;
			inflater=(LayoutInflater)getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			content=(LinearLayout)findViewById(R.id.content_lv);
			content_lv=inflater.inflate(R.layout.main, null);
			// Must be attached before initList, because main_lv and empty_conversation_tv live in
			// this inflated layout.
			content.addView(content_lv, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			initUITitle();
			loadData();
			initList();
		}
	
	private void initUITitle(){
		leftBtn=(MMImageButton)findViewById(R.id.title_left);
		rightBtn=(MMImageButton)findViewById(R.id.title_right);
		title=(TextView)findViewById(R.id.title);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);
		leftBtn.setTitle(R.string.app_back);
		
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(android.R.color.transparent);//不设置图片则右按钮为透明
		
		listener=new BtnOnClickListener();
		// The right button shares the listener, but its id reaches the default branch and does
		// nothing.
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
		// Uses the same title string resource as the Hntgrp screen.
		title.setText(R.string.ccenter);
	}
	
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private void loadData() {
		SubnumberDao dao = new SubnumberDao();
		List<com.ixrera.mts.mobile.persistence.model.Subnumber> datas = dao.getList();
		// A null DAO result is treated like an empty one and leaves subItems empty.
		for (int i = 0; datas!=null&&i<datas.size(); i++) {
			com.ixrera.mts.mobile.persistence.model.Subnumber sub= datas.get(i);
			SubnumberItem subItem = new SubnumberItem(sub);
			subItems.add(subItem);
		}
		
	}
	

	private void initList() {

		main_lv=(ListView)findViewById(R.id.main_lv);
		empty_conversation_tv=(TextView)findViewById(R.id.empty_conversation_tv);
		// Built after loadData, so the first layout shows all loaded rows.
		subItem_ad=new SubnumberAdapter(SubnumberUI.this,subItems);
		main_lv.setAdapter(subItem_ad);
		
		main_lv.setOnItemClickListener(new ListView.OnItemClickListener() {
	        @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ListView listView = (ListView) adapterView;
            // The cast matches the adapter, whose getItem returns the SubnumberItem at that
            // position.
            SubnumberItem item = (SubnumberItem) listView.getItemAtPosition(position);
            String sub=item.getSubnub();
            // Only types 1 and 32 dial, so a row with dntype 1 and subnub "8001" calls "tel:8001",
            // while any other type ignores the tap. ACTION_CALL needs the CALL_PHONE permission.
            if(item.getDntype()==1||item.getDntype()==32){
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sub));
	        startActivity(intent);
            }
        } 
    }); 
	
		
		// The empty-state text is hidden only when rows exist; otherwise it keeps the layout's own
		// visibility.
		if(subItems!=null&&subItems.size()!=0){
			empty_conversation_tv.setVisibility(View.GONE);
		}
	}

}
