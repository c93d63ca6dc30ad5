/*
 * Looks up a line by the text typed in the search field, shows its fields, and lets the user set
 * it to blocked or normal and submit that status. Searches and submits run on worker threads that
 * call IFacade. The results come back to the UI thread as handler messages with codes 101 to 105.
 * A successful search stores its map in fjMap, and submit reads that map. No-result and failure
 * clear fjMap, so a later submit click does nothing. Each worker start is preceded by creating and
 * showing a loading dialog, which the handler hides.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.SearchEditText;
import com.ixrera.mtsm2.mobile.ui.SearchEditTextListener;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.util.Map;

public class SubConfigUI extends MyActivity implements View.OnClickListener {
	
	private SearchEditText et;
	
	private LinearLayout info_layout;
	
	private TextView info_tv;
	
	private LinearLayout form_ll;
	
	private Dialog loadingDialog;
	
	private Context mContext;
	
	private TextView info_fj,info_device,info_channel;
	
	private Handler handler;
	
	private RadioButton status_normal,status_block;
	
	private RadioGroup info_status;
	
	
	
	/**
	 * Last successful search result, non-null only after a HANDLER_SERACH_SUCCESS message; the
	 * submit worker reads its "tagrp" and "tamem" entries.
	 */
	public Map fjMap;
	
	
	/**
	 * 搜索成功 
	 */
	private final  int HANDLER_SERACH_SUCCESS = 101;
	
	/**
	 * 搜索请求发送失败
	 */
	private final  int HANDLER_SEARCH_FAULT = 102;
	
	/**
	 * 无数据
	 */
	private final  int HANDLER_SERACH_NO_RESULT = 103;
	
	
	
	/**
	 * 重置成功
	 */
	private final  int HANDLER_SUBMIT_SUCCESS = 104;
	
	/**
	 * 重置失败
	 */
	private final  int HANDLER_SUBMIT_FAULT = 105;
	
	
	
 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_setting_subconfig); 
		mContext = this;
		initView();
		initHandler();
	}
	
	@Override
	public void finish(){
		// A loading dialog may still be showing when the screen closes, so the one stored last is
		// dismissed when any was created.
		if(loadingDialog!=null){loadingDialog.dismiss();} 
		super.finish();
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Without a successful search there is nothing to submit, and the click is ignored
			// without any message.
			if(fjMap!=null){
			 loadingDialog=DialogUtil.getLoadingDialog(this, "正在提交...");
			 loadingDialog.show();
			 new Thread(submit).start(); 
			}
			break; 
		}
	}

	private void initView(){
		et = (SearchEditText) findViewById(R.id.et_search);
		et.setSearchListener(new SearchListener());
		info_layout = (LinearLayout) findViewById(R.id.info_ll);
		info_tv = (TextView) findViewById(R.id.info_tv);
		findViewById(R.id.submit).setOnClickListener(this); 
		findViewById(R.id.back).setOnClickListener(this); 
		form_ll = (LinearLayout) findViewById(R.id.form_ll);
		info_fj = (TextView) findViewById(R.id.info_fj);
		info_device = (TextView) findViewById(R.id.info_device);
		info_channel = (TextView) findViewById(R.id.info_channel);
		info_status = (RadioGroup) findViewById(R.id.info_status);
		status_normal = (RadioButton) findViewById(R.id.normal);
		status_block = (RadioButton) findViewById(R.id.block);
	}
	
	private void initHandler(){
		// Created on the UI thread in onCreate, so handleMessage runs there; worker threads only
		// post codes and the search map.
		handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) { 
				case HANDLER_SERACH_SUCCESS:
					loadingDialog.hide();
					info_layout.setVisibility(View.GONE);
					info_tv.setVisibility(View.GONE);
					form_ll.setVisibility(View.VISIBLE);
					Map map=(Map)msg.obj; 
					fjMap = map; 
					// Keys "subnub", "mid" and "tamem" must be present and non-null, since
					// toString is called on each value.
					info_fj.setText(map.get("subnub").toString());
				    info_device.setText(map.get("mid").toString());
				    info_channel.setText(map.get("tamem").toString());
				    // "property" must unbox as an Integer; 1 checks the block button, and any
				    // other value (0, 2, ...) checks normal.
				    int block=(Integer) map.get("property"); 
				    if(block==1){
				    	status_block.setChecked(true);
				    }else{
				    	status_normal.setChecked(true);
				    }
					break; 
				// The info text replaces the form, and fjMap is cleared so that submit has no
				// stale line to send.
				case HANDLER_SERACH_NO_RESULT: 
					loadingDialog.hide();
					info_layout.setVisibility(View.VISIBLE);
					info_tv.setVisibility(View.VISIBLE);
					form_ll.setVisibility(View.GONE);
					info_tv.setText("无此中继");
					fjMap=null;
					break; 
				case HANDLER_SEARCH_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext, "请求发送失败",Toast.LENGTH_LONG).show(); 
					info_layout.setVisibility(View.GONE);
					info_tv.setVisibility(View.GONE);
					form_ll.setVisibility(View.GONE);
					fjMap=null;
					break;
				// Form and fjMap are left as they are, so the same line can be submitted again.
				case HANDLER_SUBMIT_SUCCESS: 
					loadingDialog.hide();
					Toast.makeText(mContext, "重置成功",Toast.LENGTH_LONG).show();  
					break;
				case HANDLER_SUBMIT_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext, "重置失败",Toast.LENGTH_LONG).show(); 
					break; 
				}
			}
		};
	}
	
	private class SearchListener extends SearchEditTextListener { 
		@Override
		public void searchButtonOnClick(){
			  // Blank or whitespace-only input returns before any dialog or thread is created.
			  if(et.getText().toString().trim().equals("")) return;
			  loadingDialog=DialogUtil.getLoadingDialog(SubConfigUI.this, "正在查询...");
			  loadingDialog.show();
			  new Thread(search).start(); 
		}
	}
	
	private Runnable search = new Runnable(){
		@Override
		public void run() {
			if((!et.getText().toString().trim().equals(""))){
				IFacade service = new FacadeImpl();
				// The field is read and trimmed again on the worker thread; this trimmed text is
				// the key sent to the service.
				Map map = service.getFjLineStatus(et.getText().toString().trim());
				// A null map counts as a failed request, and a map lacking "tagrp" counts as no
				// such line.
				if(map==null){
					handler.sendEmptyMessage(HANDLER_SEARCH_FAULT);
				}else{
					if(!map.containsKey("tagrp")){
						handler.sendEmptyMessage(HANDLER_SERACH_NO_RESULT);
					}else{
						Message msg = new Message();
						msg.obj = map;
						msg.what = HANDLER_SERACH_SUCCESS;
						handler.sendMessage(msg);
					}
				}
			}
		}
	 		
	};
	
	private Runnable submit = new Runnable(){
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			int status = 0;
			// Status 1 when the block button is checked and 0 otherwise, matching the "property"
			// value read at search time.
			if(status_block.isChecked()) status = 1;
			// Both "tagrp" and "tamem" must be Integers in fjMap, since they are cast and unboxed
			// for the call.
			boolean res = 
			service.updFjLineBlock((Integer)fjMap.get("tagrp"), (Integer)fjMap.get("tamem"), status);
			if(res){
				handler.sendEmptyMessage(HANDLER_SUBMIT_SUCCESS);
			}else{
				handler.sendEmptyMessage(HANDLER_SUBMIT_FAULT);
			}
		}
	 		
	};
 
}
