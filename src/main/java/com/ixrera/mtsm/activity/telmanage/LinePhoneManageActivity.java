/*
 * A screen for opening a switchboard line: the user picks a carrier and an area, enters a number
 * and a password, then submits. Corp info arrives in the launching intent, and initData fetches
 * the carrier list and the SIP server groups in a Runnable handed to putThread. putData turns the
 * current state into row maps and posts them to the handler, which swaps them into the adapter's
 * list. Dialog picks and results from the edit screen write into the shared getCorpInfo.datas and
 * then rebuild the rows. Saving checks the fields, calls SetMtsCorp_Sip, and on result 0 reloads
 * the user info before finishing with RESULT_OK.
 */
package com.ixrera.mtsm.activity.telmanage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.detail.EditInputDetailActivity;
import com.ixrera.mtsm.adapter.TelManageAdapter;
import com.ixrera.mtsm.fragment.dialog.ListViewDialog;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.TelManageProtocol;
import com.ixrera.mtsm.protocol.bean.GetCorpInfoResult;
import com.ixrera.mtsm.protocol.bean.GetMtsAidResult;
import com.ixrera.mtsm.protocol.bean.ListSipSvrGrpResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class LinePhoneManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListViewDialog.ChoseItemClickListener {

	
		
		/**
		 * Shown by each load and save, and dismissed in every handler branch, so a failed fetch
		 * that never posts leaves it on screen.
		 */
		private ProgressDialog dialog;
		/**
		 * The adapter is built on this exact instance, so its contents are replaced in place and
		 * never reassigned. Each map holds "type" and may hold "left_text", "right_text" and
		 * "data".
		 */
		private ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		private TelManageAdapter telManageAdapter;
		private Handler handler;
		private final int REFRESH_LISTVIEW = 0;
		private final int OPEN_LINEPHONE_SUCC = 1;
		private final int OPEN_LINEPHONE_FAILED = 2;
		
		/**
		 * These are the row types stored under "type". 105 also serves as the request code for the
		 * edit screen, and onItemClick matches 100 and 101 as literals.
		 */
		private final int ITEM_UNCLICK = -1;
		private final int ITEM_GOTO_CHOSE_YUNYINGSHANG = 100;
		private final int ITEM_GOTO_CHOSE_DIQU = 101;
		private final int ITEM_GOTO_INPUT = 105;
		
		/**
		 * The intent extra replaces this default in onCreate. Every later step reads its datas, so
		 * the extra must carry a non-null datas.
		 */
		private GetCorpInfoResult getCorpInfo = new GetCorpInfoResult();
		private GetMtsAidResult mtsAidResult = new GetMtsAidResult();
		private ListSipSvrGrpResult listSipSvrGrpResult = new ListSipSvrGrpResult();
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_linephone_manage);
			
			// The order matters: the dialog and adapter must exist before the handler uses them,
			// and the handler and corp info must exist before initData posts rows or sends
			// requests.
			initView();
			initHandler();
			initIententData();
			initData();
		}

		private void initView() {
			findViewById(R.id.back_button).setOnClickListener(this);
			((TextView)findViewById(R.id.actionbar_right_title)).setText("开通");
			View actionbar_save = findViewById(R.id.actionbar_save);
			actionbar_save.setVisibility(View.VISIBLE);
			actionbar_save.setOnClickListener(this);
			((TextView)findViewById(R.id.actionbar_title)).setText("总机管理");
			
			
			ListView listview = (ListView) findViewById(R.id.listview);
			telManageAdapter = new TelManageAdapter(list);
			listview.setAdapter(telManageAdapter);
			listview.setOnItemClickListener(this);
			
			
			dialog = new ProgressDialog(this,R.style.Dialog);
			dialog.setMessage("加载数据，请稍后...");
		}
		
		private void initHandler() {
			// The no-argument Handler binds to the looper of the thread that creates it, which is
			// the UI thread in onCreate, so the list and dialog are only touched there.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case REFRESH_LISTVIEW:
						list.clear();
						list.addAll((ArrayList<HashMap<String,Object>>) msg.obj);
						telManageAdapter.notifyDataSetChanged();
						
						if(dialog.isShowing())
							dialog.dismiss();
						
						break;
					case OPEN_LINEPHONE_SUCC:
						if(dialog.isShowing())
							dialog.dismiss();
						
						UIUtils.makeToakt("开通成功");
						
						// RESULT_OK tells the caller that the line was opened.
						LinePhoneManageActivity.this.setResult(RESULT_OK);
						LinePhoneManageActivity.this.finish();
						break;
					case OPEN_LINEPHONE_FAILED:
						if(dialog.isShowing())
							dialog.dismiss();
						
						UIUtils.makeToakt("开通失败");
						break;
					default:
						break;
					}
				}
			};
		}
		
		
		private void initIententData() {
			getCorpInfo = (GetCorpInfoResult) getIntent().getSerializableExtra("data");
		}
		
		private void initData() {
			
			dialog.show();
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					
					TelManageProtocol soap = new DataFromSoap();
					mtsAidResult = soap.GetMtsAid();
					// The group list comes from the address and port on the corp info, so a
					// carrier change must update those fields before calling this again.
					listSipSvrGrpResult = soap.ListSipSvrGrp(getCorpInfo.datas.mtsRecvIp, getCorpInfo.datas.mtsRecvPort);
					
					putData();
				}
			};
			putThread(runnable);
			
		}
		
		/**
		 * Row order is fixed: 0 spacer, 1 carrier, 2 area, 3 spacer, 4 number, 5 password.
		 * onItemClick and onActivityResult hard-code positions 4 and 5.
		 */
		private void putData() {
			ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();

			HashMap<String,Object> hashMap;
			hashMap = new HashMap<String,Object>();
			hashMap.put("type", 0);
			data.add(hashMap);
			
			
			hashMap = new HashMap<String,Object>();
			String yunyingshangName = "";
			// The carrier row is locked only when the corp already has a carrier and the list
			// loaded with result 0. Its name comes from the entry with the matching AID, so mtsAid
			// 3 shows the REMARK of AID 3, or "" if no entry matches.
			if(getCorpInfo.datas.mtsAid>0 && mtsAidResult.result==0){
				for(int i=0;i<mtsAidResult.datas.size();i++){
					if(getCorpInfo.datas.mtsAid == mtsAidResult.datas.get(i).AID){
						yunyingshangName =  mtsAidResult.datas.get(i).REMARK;
					}
				}
				
				hashMap.put("type", ITEM_UNCLICK);
			}else{
				yunyingshangName = "请选择";
				hashMap.put("type", ITEM_GOTO_CHOSE_YUNYINGSHANG);
			}
			hashMap.put("left_text", "运营商");
			hashMap.put("right_text", yunyingshangName);
			hashMap.put("data", mtsAidResult);
			data.add(hashMap);
			
			hashMap = new HashMap<String,Object>();
			hashMap.put("type", ITEM_GOTO_CHOSE_DIQU);
			hashMap.put("left_text", "地区");
			hashMap.put("right_text", getCorpInfo.datas.lineArea==null?"请选择":getCorpInfo.datas.lineArea);
			hashMap.put("data", listSipSvrGrpResult);
			data.add(hashMap);
			
			
			hashMap = new HashMap<String,Object>();
			hashMap.put("type", 0);
			data.add(hashMap);

			hashMap = new HashMap<String,Object>();
			hashMap.put("type", ITEM_GOTO_INPUT);
			hashMap.put("left_text", "号码");
			hashMap.put("right_text", getCorpInfo.datas.linePhone==null?"点击编辑":getCorpInfo.datas.linePhone);
			data.add(hashMap);
			
			hashMap = new HashMap<String,Object>();
			hashMap.put("type", ITEM_GOTO_INPUT);
			hashMap.put("left_text", "密码");
			hashMap.put("right_text", getCorpInfo.datas.linePwd==null?"点击编辑":getCorpInfo.datas.linePwd);
			data.add(hashMap);
			
			
			// The rows are built on the worker thread; the list is replaced and the adapter told
			// on the UI thread via REFRESH_LISTVIEW.
			handler.obtainMessage(REFRESH_LISTVIEW, data).sendToTarget();
		}


		/**
		 * Rebuilds the rows from the current corp info without fetching the lists again.
		 */
		private void refreshData() {
			dialog.show();
			Runnable runnable = new Runnable(){
				public void run() {
					putData();
				}
			};
			putThread(runnable);
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The cases use the same values that putData stores under "type", so a row of type -1
			// or 0 falls through to default.
			int itemViewType = telManageAdapter.getItemViewType(position);
			switch (itemViewType) {
			case 100:
				// The row type alone is not enough: when the carrier list fails, the row stays
				// clickable even though a carrier is set, and this check stops it.
				if(getCorpInfo.datas.mtsAid >0){
					UIUtils.makeToakt("不支持变更");
					break;
				}
				
				ArrayList<String> datas = new ArrayList<String>();
				// Dialog entries follow the order of mtsAidResult.datas, so the picked position
				// indexes straight back into that list in onChoseItem.
				for(int i=0;i<mtsAidResult.datas.size();i++){
					datas.add(mtsAidResult.datas.get(i).REMARK);
				}
				ListViewDialog listViewDialog = new ListViewDialog(datas);
				// The tag is the only thing onChoseItem uses to tell the two dialogs apart.
				listViewDialog.show(getSupportFragmentManager(), "YUNYINGSHANG");
				break;
			case 101:
				if(listSipSvrGrpResult==null || listSipSvrGrpResult.datas == null || listSipSvrGrpResult.datas.size()==0){
					UIUtils.makeToakt("无数据");
					break;
				}
				ArrayList<String> datas1 = new ArrayList<String>();
				for(int i=0;i<listSipSvrGrpResult.datas.size();i++){
					datas1.add(listSipSvrGrpResult.datas.get(i).REMARK);
				}
				ListViewDialog listViewDialog1 = new ListViewDialog(datas1);
				listViewDialog1.show(getSupportFragmentManager(), "DIQU");
				break;
			case ITEM_GOTO_INPUT:
			
				Intent intent = new Intent(this,EditInputDetailActivity.class);
				intent.putExtra("position", position);
				// The current text is passed through for editing, so an unset field sends the
				// placeholder "点击编辑".
				intent.putExtra("content", ((HashMap<String,Object>)telManageAdapter.getItem(position)).get("right_text").toString());
				// Only the number row (position 4) gets infoId "-1".
				if(4==position)
					intent.putExtra("infoId", "-1");
				
				// The position travels in the extras and comes back in the result, which tells
				// onActivityResult which field to set.
				startActivityForResult(intent, ITEM_GOTO_INPUT);
				break;
				
			default:
				break;
			}
		}
		
		@Override
		public void onChoseItem(int position, ListViewDialog listViewDialog) {
			String tag = listViewDialog.getTag();
			// YUNYINGSHANG
			if("YUNYINGSHANG".equalsIgnoreCase(tag)){
				
				// A negative position means no pick and changes nothing.
				if(position < 0)
					return;
				
				GetMtsAidResult.MtsAid mtsAid = mtsAidResult.datas.get(position);
				
				// A new carrier brings new server groups, so the area and group are cleared (group
				// -1) and both lists are fetched again. The early return skips refreshData because
				// initData posts rows itself. Picking the same carrier falls through to
				// refreshData.
				if(getCorpInfo.datas.mtsAid != mtsAid.AID){
					getCorpInfo.datas.mtsRecvIp = mtsAid.MTSM_ADDR;
					getCorpInfo.datas.mtsRecvPort = mtsAid.MTSM_PROT;
					getCorpInfo.datas.mtsAid = mtsAid.AID; 
					
					getCorpInfo.datas.lineArea= null;
					getCorpInfo.datas.lineGrp = -1;
					
					initData();
					return;
				}
				
			}
			
			// DIQU
			if("DIQU".equalsIgnoreCase(tag)){
				
				if(position < 0)
					return;
				
				// Like the carrier dialog, its entries follow the order of
				// listSipSvrGrpResult.datas.
				ListSipSvrGrpResult.SipSvrGrp sipSvrGrp = listSipSvrGrpResult.datas.get(position);
				
				getCorpInfo.datas.lineArea = sipSvrGrp.REMARK;
				getCorpInfo.datas.lineGrp = sipSvrGrp.TAGRP;
			}
			
			refreshData();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any result other than OK leaves the data as it was and skips the refresh.
			if(RESULT_OK == resultCode){
				String result = null;
				int position = -1;
				switch (requestCode) {
				case ITEM_GOTO_INPUT:
					position = data.getIntExtra("position", -1);
					result = data.getStringExtra("result");
					
					switch (position) {
					// Positions 4 and 5 match the number and password rows built in putData.
					case 4:
						getCorpInfo.datas.linePhone = result;
						break;
					case 5:
						getCorpInfo.datas.linePwd = result;
						break;
					}
					
					break;
					
				default:
					break;
				}
				
				// This runs for every OK result, even one with an unmatched request code or
				// position.
				refreshData();
			}
		}
		

		private void saveLinePhone() {
			dialog.show();
			Runnable runnable = new Runnable(){
				@Override
				public void run() {
					
					TelManageProtocol soap = new DataFromSoap();
					OnlyResult result = soap.SetMtsCorp_Sip(getCorpInfo.datas.mtsAid, getCorpInfo.datas.lineGrp, getCorpInfo.datas.lineArea, getCorpInfo.datas.linePhone, getCorpInfo.datas.linePwd);
					
					// On success the user info is fetched again with the saved corp id, login id
					// and password and loaded into preferences before the success message. Any
					// other result only shows the failure message and keeps the screen open.
					if(result.result == 0){
						SharePreferenceUtil sharePreferenceUtil = MtsmApplication.getSharePreferenceUtil();
						
						String corpId = sharePreferenceUtil.getCorpId();
						String account = sharePreferenceUtil.getLoginId();
						String secret = sharePreferenceUtil.getPassword();
						
						DataFromSoap dataFromSoap = new DataFromSoap();
						JSONObject userresult = dataFromSoap.getUserInfo(corpId, account, secret);
						sharePreferenceUtil.initSP(userresult);
						
						handler.sendEmptyMessage(OPEN_LINEPHONE_SUCC);
					}else{
						handler.sendEmptyMessage(OPEN_LINEPHONE_FAILED);
					}
				}
			};
			putThread(runnable);
		}
		
		/**
		 * Checks fields in order and shows only the first missing one. Carrier and area count as
		 * set as putData shows them: a carrier above 0, an area with its name.
		 */
		private boolean checkLinePhone() {
			boolean isOk = false;
			if(getCorpInfo.datas.mtsAid<=0){
				UIUtils.makeToakt("请选择运营商");
			}else if(StringUtil.isEmpty(getCorpInfo.datas.lineArea)){
				UIUtils.makeToakt("请选择运地区");
			}else if(StringUtil.isEmpty(getCorpInfo.datas.linePhone)){
				UIUtils.makeToakt("请输入电话号码");
			}else if(StringUtil.isEmpty(getCorpInfo.datas.linePwd)){
				UIUtils.makeToakt("请输入密码");
			}else{
				isOk = true;
			}
					
			return isOk;
		}
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.actionbar_save:
				// The save request is sent only after every field passes the check.
				if(checkLinePhone())
					saveLinePhone();
				break;
			default:
				break;
			}
		}



	}
