/*
 * Collects a new member's details in a five-row list form and uploads them. initData builds the
 * row maps on a worker thread, fetching member grade names over HTTP, then appends them to
 * newMemberInformations on the UI thread. The adapter draws each row by its "type" key and writes
 * every edit back into that row's "content" key. The department row opens ChoseDepartmentActivity,
 * and onActivityResult stores the pick in the same map. saveMember validates and uploads the
 * shared list off the main thread, and the handler reports the outcome on the UI thread.
 */
package com.ixrera.mtsm.activity.pop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.detail.ChoseDepartmentActivity;
import com.ixrera.mtsm.adapter.MyBaseAdapter;
import com.ixrera.mtsm.protocol.bean.AppGradeResult;
import com.ixrera.mtsm.protocol.http.DataFromHttp;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddMemberMoreInformation extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared row model read by both the adapter and the upload: each map holds "type" (0, 1 or 2),
	 * "title", optional "select_data" choices, and "content" once the user fills the row in.
	 */
	private ArrayList<HashMap<String, Object>> newMemberInformations;
	private AddMemberMoreInformationListAdapter addMemberMoreInformationListAdapter;
	/**
	 * View type codes; they must match the "type" values that initData puts in each row and that
	 * getItemViewType returns.
	 */
	private final int TYPE_TEXT = 0;
	private final int TYPE_SELECT_ITEM = 1;	//下拉选择框
	private final int TYPE_SELECT_DEPARTMENT = 2;	//部门选择
	
	private ProgressDialog progressDialog;
	
	/**
	 * Message codes posted from worker threads, so that dialog and toast work runs on the UI
	 * thread.
	 */
	private final int UPDATE_APPCUSTOMER_SUCCESS = 101;
	private final int UPDATE_APPCUSTOMER_FALIED = 102;
	private final int CANCEL_DIALOG = 103;
	
	/**
	 * Request code for the department chooser, matched in onActivityResult.
	 */
	private final int CHOSE_DEPARTMENT = 200;
	
	/**
	 * Target id from the launching intent's "pid" extra, read in initData; it stays -1 when the
	 * extra is missing and is sent with the upload.
	 */
	private int pid = -1;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_APPCUSTOMER_SUCCESS:
				progressDialog.dismiss();
				UIUtils.makeToakt("上传成功");
				// Only success closes the screen; on failure the form stays open so the user can
				// retry.
				finish();
				break;
			case UPDATE_APPCUSTOMER_FALIED:
				progressDialog.dismiss();
				UIUtils.makeToakt("上传失败");
				break;
			// Sent by checkData when a field is empty, so the dialog opened in saveMember is
			// closed without a second toast.
			case CANCEL_DIALOG:
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_more_infotmation);
		initView();
		initData();
	}
	
	/**
	 * Grade records from the server, passed to updateAppCustomer because the grade row stores only
	 * a spinner index. It stays null if the query throws.
	 */
	private ArrayList<AppGradeResult.AppGradeData> queryAppGrade;
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				pid = intent.getIntExtra("pid", -1);
				final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				
				// Rows are added in a fixed order: name, gender, phone, department, grade.
				// checkData skips index 3 by position, so the department row must stay fourth.
				HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
				hashMap1.put("type", 0);	//文本类型
				hashMap1.put("title", "姓名");	//标题
				rows.add(hashMap1);
				
				HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
				hashMap2.put("type", 1);	//下拉选择
				hashMap2.put("title", "性别");
				String[] stringArray = UIUtils.getStringArray(R.array.gender);
				hashMap2.put("select_data", stringArray);
				rows.add(hashMap2);
				
				HashMap<String, Object> hashMap3 = new HashMap<String, Object>();
				hashMap3.put("type", 0);	//文本类型
				hashMap3.put("title", "电话");
				rows.add(hashMap3);
				
				HashMap<String, Object> hashMap4 = new HashMap<String, Object>();
				hashMap4.put("type", 2);	//部门
				hashMap4.put("title", "部门");
				rows.add(hashMap4);
				
				HashMap<String, Object> hashMap5 = new HashMap<String, Object>();
				hashMap5.put("type", 1);	//下拉选择
				hashMap5.put("title", "会员级别");
				
				DataFromHttp dataFromHttp = new DataFromHttp();
				String[] appGradeData;
				// A failed or empty query still yields a one-entry array, so the grade spinner
				// always has something to show.
				try {
					queryAppGrade = dataFromHttp.queryAppGrade();
					if(queryAppGrade != null){
						appGradeData = new String[queryAppGrade.size()];
						for(int i=0;i<queryAppGrade.size();i++){
							AppGradeResult.AppGradeData data = queryAppGrade.get(i);
							appGradeData[i] = data.name;
						}
					}else{
						appGradeData = new String[]{"无数据"};
					}
				} catch (Exception e) {
					e.printStackTrace();
					appGradeData = new String[]{"访问出错"};
				}
				hashMap5.put("select_data", appGradeData);
				rows.add(hashMap5);
				
				// The list is only changed on the UI thread, because the adapter reads it while
				// drawing.
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						newMemberInformations.addAll(rows);
						addMemberMoreInformationListAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
		
	}

	private void initView() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.makesure).setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		newMemberInformations = new ArrayList<HashMap<String, Object>>();
		addMemberMoreInformationListAdapter = new AddMemberMoreInformationListAdapter(newMemberInformations);
		listview.setAdapter(addMemberMoreInformationListAdapter);
		// Created once and reused by every save; the handler dismisses it.
		progressDialog = new ProgressDialog(this,R.style.Dialog);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			finish();
			break;
            
		case R.id.makesure:
			saveMember();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 保存客户资料
	 */
	private void saveMember() {
		// The dialog stays up until the handler gets one of its three messages.
		progressDialog.setMessage("正在保存");
		progressDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				//先校验数据合理性
				boolean checkData = checkData();
				// When validation fails nothing more is sent here, because checkData has already
				// queued CANCEL_DIALOG.
				if(checkData){
					DataFromHttp dataFromHttp = new DataFromHttp();
					try {
						//上传到服务器
						boolean updateAppCustomer = dataFromHttp.updateAppCustomer(pid,newMemberInformations,queryAppGrade);
						if(updateAppCustomer){
							handler.sendEmptyMessage(UPDATE_APPCUSTOMER_SUCCESS);
						}else{
							handler.sendEmptyMessage(UPDATE_APPCUSTOMER_FALIED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPDATE_APPCUSTOMER_FALIED);
					}
				}
			}
		}).start();
	}

	/**
	 * 校验数据合理性
	 */
	private boolean checkData() {
		// Returns false at the first row whose content is null or empty and names it in the
		// prompt. For example, an empty phone row gives "请输入" plus "电话". Spinner rows pass once a
		// selection has stored an index string.
		for(int i=0;i<newMemberInformations.size();i++){
			if(i==3){	//部门项不校验
				continue;
			}
			HashMap<String, Object> map = newMemberInformations.get(i);
			String content = (String) map.get("content");
			if(content == null || content.isEmpty()){
				String title = (String) map.get("title");
				UIUtils.makeToakt("请输入"+title);
				handler.sendEmptyMessage(CANCEL_DIALOG);
				
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		
		// No intent comes back when the chooser closes without setting a result, so nothing
		// changes.
		if (data == null) {
			return;
		}
		
		// The chooser echoes back the row position it was started with, which locates the
		// department row's map.
		int position = data.getIntExtra("position", -1);
		HashMap<String, Object> map = null;
		if (-1 != position) {
			map = (HashMap<String, Object>) addMemberMoreInformationListAdapter.getItem(position);
		}

		switch (requestCode) {
		case CHOSE_DEPARTMENT:
			String name = data.getStringExtra("name");
			String dirids = data.getStringExtra("dirId");
			
			// The name becomes the row's content and is shown on redraw. dirId is kept in the same
			// map, which is what the upload receives.
			map.put("content", name);
			map.put("dirId", dirids);
			
			addMemberMoreInformationListAdapter.notifyDataSetChanged();
			
			break;

		default:
			break;
		}

	}
	
	class AddMemberMoreInformationListAdapter extends MyBaseAdapter<HashMap<String, Object>>{

		public AddMemberMoreInformationListAdapter(
				ArrayList<HashMap<String, Object>> list) {
			super(list);
		}
		
		@Override
		public int getItemViewType(int position) {
			// Returns the row's stored type: 0 for text, 1 for spinner, 2 for department.
			HashMap<String, Object> map = list.get(position);
			int type = (Integer) map.get("type");
			return type;
		}
		
		@Override
		public View getconvertView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			
			int itemViewType = getItemViewType(position);
			
			switch (itemViewType) {
				case TYPE_TEXT:
					// A recycled view is reused only when it passes this id check; otherwise a
					// fresh text row is inflated.
					if(convertView == null || convertView.getId() != R.layout.litem_add_member_more_information_text){
						convertView = UIUtils.inflateView(R.layout.litem_add_member_more_information_text);
					}
					TextView title = (TextView) convertView.findViewById(R.id.title);
					final EditText content = (EditText) convertView.findViewById(R.id.content);
					
					HashMap<String, Object> map1 = list.get(position);
					
					title.setText(map1.get("title")+":");
					
					String content1 = (String) map1.get("content");
					// Empty rows show a prompt hint instead of text, for example "请输入姓名" for the
					// name row.
					if(content1 == null || content1.isEmpty()){
						content.setHint("请输入"+map1.get("title"));
						
					}else{
						content.setText(content1);
					}
					
					// The phone row is found by its title and switched to a numeric keyboard.
					if("电话".equals((String)map1.get("title"))){
						content.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					
					// Each edit copies the full text into the row map, so validation and upload
					// see what was typed without reading the view.
					content.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							list.get(position).put("content", s.toString());
						}
					});
					
					view = convertView;
					
					break;
				case TYPE_SELECT_ITEM:
					if(convertView == null || convertView.getId() != R.layout.litem_add_member_more_information_spinner){
						convertView = UIUtils.inflateView(R.layout.litem_add_member_more_information_spinner);
						
					}
					TextView title1 = (TextView) convertView.findViewById(R.id.title);
					Spinner select = (Spinner) convertView.findViewById(R.id.select);
					
					HashMap<String, Object> map2 = list.get(position);
					// The choices come from select_data; when that is null, no adapter or listener
					// is set.
					String[] spinner = (String[])map2.get("select_data");
					
					if(spinner != null){
						ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(AddMemberMoreInformation.this, R.layout.simple_spinner_item,
								spinner);
						mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						select.setAdapter(mAdapter);
						// content holds the chosen index as a string, for example "1" for the
						// second entry. It is parsed back to restore the selection when the row is
						// redrawn.
						String selected = (String) map2.get("content");
						if(selected != null){
							select.setSelection(Integer.parseInt(selected));
						}
						
						select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position1, long id) {
								list.get(position).put("content", String.valueOf(position1));
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					title1.setText(map2.get("title")+":");
					
					// The spinner view itself is also stored in the row map, under select_content.
					map2.put("select_content", select);
					
					view = convertView;
					
					break;
				case TYPE_SELECT_DEPARTMENT:
					
					if(convertView == null || convertView.getId() != R.layout.litem_add_member_more_information_text){
						convertView = UIUtils.inflateView(R.layout.litem_add_member_more_information_text);
					}
					TextView title2 = (TextView) convertView.findViewById(R.id.title);
					EditText content2 = (EditText) convertView.findViewById(R.id.content);
					
					HashMap<String, Object> map3 = list.get(position);
					
					title2.setText(map3.get("title")+":");
					
					String content3 = (String) map3.get("content");
					if(content3 == null || content3.isEmpty()){
						content2.setHint("点击选择"+map3.get("title"));
						
					}else{
						content2.setText(content3);
					}
					
					// Removing the key listener blocks typing, so the field only responds to
					// clicks.
					content2.setKeyListener(null);
					content2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//跳转到部门选择界面
							Intent intent = new Intent(AddMemberMoreInformation.this,ChoseDepartmentActivity.class);
							// Passes the row position so that onActivityResult can find this map;
							// bookid 0 and an empty dirids go to the chooser as they stand.
							intent.putExtra("position", position);
							intent.putExtra("bookid", 0);
							intent.putExtra("dirids", "");
							startActivityForResult(intent, CHOSE_DEPARTMENT);
						}
					});
					
					view = convertView;
					
					break;
					
	
				default:
					break;
			}
			
			// Stays null for a type outside 0 to 2.
			return view;
		}
	}

}
