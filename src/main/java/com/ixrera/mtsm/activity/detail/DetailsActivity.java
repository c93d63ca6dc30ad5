/*
 * Shows one person's details as a list of rows. onCreate builds the progress dialog and
 * main-thread handler, loads the Person from the local DAO by the "personId" extra, starts a
 * worker thread that fetches the person's info as JSON and turns each entry into a row map, and
 * only then binds the adapter to the shared dataList. The worker posts its finished rows with
 * message 8, or message 9 on any exception, and the handler swaps them into dataList and refreshes
 * the adapter. The edit and phone-management buttons check the stored corp id and admin flag, and
 * returning from the editor with request code 1 reloads the data.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.AdInfoTypeDao;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.dao.PersonLinkDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.oa.UnifiedCorresponded;
import com.ixrera.mtsm.activity.telmanage.TelManageActiviry;
import com.ixrera.mtsm.adapter.DetailContentAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.obvelia.mtsm.ui.MtsmApplication;

public class DetailsActivity extends BaseActivity implements View.OnClickListener{
	private DetailContentAdapter adapter;
	/**
	 * The list the adapter shows. It is only changed inside the handler on the main thread, while
	 * the worker fills a list of its own.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
	private Person person;
	private Handler handler;
	private ProgressDialog dialog;

	/**
	 * Values for a row's "item_type" key. Only BIG_DIVIDER is set here, on the two header divider
	 * rows.
	 */
	public static final int NORMAL_ITEM = 0;
	public static final int BIG_DIVIDER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_details);
		// Built before the handler and the loading step because both of them show or dismiss it.
		dialog = new ProgressDialog(DetailsActivity.this, R.style.Dialog);
		dialog.setMessage("加载数据，请稍后...");
		initHandler();
		getIntentData();
		initData();
		initView();
	}

	private void initHandler() {
		// Created in onCreate with no Looper given, so it binds to the main thread and
		// handleMessage runs on the UI thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8:
					// Clearing and then calling addAll keeps the same list object the adapter
					// holds, so notifyDataSetChanged shows the new rows.
					dataList.clear();
					dataList.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					dialog.dismiss();
					adapter.notifyDataSetChanged();
					break;
				case 9 :
					// A failed load or reload empties the list, so no earlier rows stay on screen.
					dataList.clear();
					dialog.dismiss();
					adapter.notifyDataSetChanged();
					UIUtils.makeToakt("获取人员详情失败");
					break;
				}
			};
		};
	}

	private void getIntentData() {
		// The extra must be a numeric string, because Integer.parseInt throws
		// NumberFormatException on null or non-digits.
		String personId = (String) getIntent().getSerializableExtra("personId");
		PersonDao personDao = new PersonDao();
		person = personDao.getPerson(Integer.parseInt(personId));
	}

	private void initData() {
			// The dialog is shown first and dismissed at once when no person was found, so no
			// fetch starts.
			dialog.show();
			if(person == null){
				dialog.dismiss();
				UIUtils.makeToakt("错误的人员信息");
			}else{
				new Thread(new Runnable() {
					// Holds the -5 remark until the loop ends, because the remark row is placed in
					// slot 4 only after all entries are read, whatever their order.
					private String remark;
					public void run() {
						DataFromSoap dataFromSoap = new DataFromSoap();
						try {
							// Also runs on reload after editing. The rows are built in a list of
							// this thread's own; message 8 puts them into the shown list.
							ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
							JSONTokener jsonTokener = dataFromSoap.getPersonInfo(person.getPid());
							BookDirDao bookDirDao = new BookDirDao();
							AdInfoTypeDao adbd = new AdInfoTypeDao();
							JSONObject json = (JSONObject) jsonTokener.nextValue();
							JSONArray jsonArray = json.getJSONArray("datas");
							//姓名，部门，电话，亿沟通，备注 的占位
							for (int i = 0; i < 5; i++) {
								dataList.add(null);
							}
							if (jsonArray != null) {
								HashMap<String, String> dataMap;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									int infoid = obj.getInt("INFOID");

									switch (infoid) {
									case -100:
										String name = obj.getString("INFO");
										dataMap = new HashMap<String, String>();
										dataMap.put("type", "name");
										dataMap.put("name", "姓名");
										dataMap.put("content", name);
										dataMap.put("tID", String.valueOf(person.getPid()));
										dataMap.put("infoId", String.valueOf(infoid));
										// Inserting at 0 shifts the placeholder to index 1, and
										// removing it replaces slot 0. For example, [null×5]
										// becomes [name, null×5] and then [name, null×4].
										dataList.add(0,dataMap);
										dataList.remove(1);
										break;
                                    case -102:
                                        break;
                                    case -103:
                                        // The user id is only stored here and read after the loop
                                        // to choose the app-status text.
                                        person.setUserid(obj.getInt("INFO"));
                                        break;
                                    case -101:
										//部门类别
										String dirids = obj.getString("INFO");
										String dirname = "";
										String[] dirs = dirids.split(",");
										for(int l=0;l<dirs.length;l++){
											String dirid = dirs[l];
											BookDir bookDir =bookDirDao.getBookDir(person.getCorpid(), person.getBookid(), Integer.parseInt(dirid));	
											if(l == dirs.length-1){
												dirname = dirname.concat(bookDir.getName());
											}else{
												dirname = dirname.concat(bookDir.getName() + "," );
											}
										}
										dataMap = new HashMap<String, String>();
										dataMap.put("type", "department");
										dataMap.put("name", "部门");
										dataMap.put("content", dirname);
										dataMap.put("infoId", String.valueOf(infoid));
										dataList.add(1,dataMap);
										dataList.remove(2);
										break;
									case -5:
										remark = obj.getString("INFO");
										break;
									case -3:
										//电话号码 
										if(-6 != person.getBookid()){
											String info = obj.getString("INFO");
											dataMap = new HashMap<String, String>();
											dataMap.put("type", "infoType");
											dataMap.put("infoId", "-3");
											String infoTypeName = adbd.getInfoTypeName(String.valueOf(infoid), String.valueOf(person.getBookid()));
											dataMap.put("name", infoTypeName);
											dataMap.put("content", info);
											dataList.add(2,dataMap);
											dataList.remove(3);
										}else{
											String phoneNumber = obj.getString("INFO");
											dataMap = new HashMap<String, String>();
											dataMap.put("type", "infoType");
											dataMap.put("infoId", "-3");
											String infoTypeName = adbd.getInfoTypeName(String.valueOf(infoid), String.valueOf(person.getBookid()));
											dataMap.put("name", infoTypeName);
											dataMap.put("content", phoneNumber);
											dataMap.put("btnType", "1");
											dataList.add(2,dataMap);
											dataList.remove(3);
										}
										break;
									case -2:
										// For book -6 the value may hold several numbers separated
										// by commas, and each becomes its own appended row. Rows
										// after the first get shouldHideItemTitle, so "a,b" gives
										// two rows with one label.
										if(-6 == person.getBookid()){
											//家庭电话为多个
											String info = obj.getString("INFO");
											String [] split = info.split(",");
											for (int j = 0; j < split.length; j++) {
												dataMap = new HashMap<String,String>();
												dataMap.put("type", "infoType");
												dataMap.put("infoId", "-2");
												String infoTypeName = adbd.getInfoTypeName(String.valueOf(infoid), String.valueOf(person.getBookid()));
												dataMap.put("name", infoTypeName);
												dataMap.put("content", split[j]);
												if(j != 0){
													dataMap.put("shouldHideItemTitle", "true");
												}
												dataList.add(dataMap);
											}
										}else{
											//性别信息
											String gender = obj.getString("INFO");
											dataMap = new HashMap<String, String>();
											dataMap.put("type", "infoType");
											dataMap.put("infoId", "-2");
											String infoTypeName = adbd.getInfoTypeName(String.valueOf(infoid), String.valueOf(person.getBookid()));
											dataMap.put("name", infoTypeName);
											dataMap.put("content", gender);
											dataList.add(dataMap);
										}
										break;
									case -10:
										String grade = obj.getString("INFO");
										String infoTypeName = adbd.getInfoTypeName(String.valueOf(infoid), String.valueOf(person.getBookid()));
										String btnType = adbd.getBtnType(String.valueOf(infoid));
										dataMap = new HashMap<String, String>();
										
										// Shows the third '#'-separated part. Input with fewer
										// parts makes split[2] throw, and the whole string is
										// shown instead, so "x#y#z" shows "z" and "x#y" shows
										// "x#y".
										try {
											String[] split = grade.split("#");
											dataMap.put("content", split[2]);
										} catch (Exception e) {
											dataMap.put("content", grade);
										}
										
										dataMap.put("type", "infoType");
										dataMap.put("infoId", String.valueOf(infoid));
										dataMap.put("name", infoTypeName);
										dataMap.put("btnType", btnType);
										dataList.add(dataMap);
										break;
									default:
										// Any other info id is appended with its type name and
										// button type taken from AdInfoTypeDao.
										String content = obj.getString("INFO");
										String infoTypeName1 = adbd.getInfoTypeName(String.valueOf(infoid), String.valueOf(person.getBookid()));
										String btnType1 = adbd.getBtnType(String.valueOf(infoid));
										dataMap = new HashMap<String, String>();
										dataMap.put("type", "infoType");
										dataMap.put("infoId", String.valueOf(infoid));
										dataMap.put("name", infoTypeName1);
										dataMap.put("content", content);
										dataMap.put("btnType", btnType1);
										dataList.add(dataMap);
										break;
									}
								}
								
								// Only books other than -6 fill slots 3 and 4. For -6 they stay
								// null and are removed below. The remark is null when no -5 entry
								// arrived.
								if(-6 != person.getBookid()){
									dataMap = new HashMap<String, String>();
									dataMap.put("type", "app");
									dataMap.put("name", "亿沟通");
									// A user id of 0, also the result when no -103 entry arrived,
									// picks the not-opened text.
									if(person.getUserid() == 0){
										dataMap.put("content", "未开通");
									}else{
										dataMap.put("content", "已开通");
									}
									dataList.add(3,dataMap);
									dataList.remove(4);
									
									dataMap = new HashMap<String, String>();
									dataMap.put("type", "infoType");
									dataMap.put("infoId", "-5");
									dataMap.put("name", "备注");
									dataMap.put("content", remark);
									dataList.add(4,dataMap);
									dataList.remove(5);
								}
								
							}
							// Drops the placeholders that are still unfilled. The i-- re-checks
							// the index that the next element just shifted into, so [a, null,
							// null, b] becomes [a, b].
							for (int i = 0; i < dataList.size(); i++) {
								if(dataList.get(i)==null){
									dataList.remove(i);
									i--;
								}
							}
							
							//填充两个头设置的标记
							HashMap<String, String> dataMap = new HashMap<String, String>();
							// One divider map is inserted twice. After the insert at 0 the first
							// real row sits at index 1, so the second divider follows it: [name,
							// dept] becomes [div, name, div, dept].
							dataMap.put("item_type", String.valueOf(BIG_DIVIDER));
							dataList.add(0, dataMap);
							dataList.add(2,dataMap);
							// Passes the worker's own list to the main thread, where message 8
							// copies it into the shown list.
							handler.obtainMessage(8, dataList).sendToTarget();
							AddressUpdataUtils.upNewPersonData(String.valueOf(person.getPid()));
						} catch (Exception e) {
							// Any exception from the fetch, the JSON parsing or the lookups ends
							// up here and sends message 9.
							handler.sendEmptyMessage(9);
							e.printStackTrace();
						}

					}
				}).start();
			}
		}

	private void initView() {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_details_edit).setOnClickListener(this);
		findViewById(R.id.data).setOnClickListener(this);
		ListView new_details_content = (ListView) findViewById(R.id.new_details_content);
		// Built after initData has started the worker. This is in time because the handler only
		// processes messages after onCreate returns. The adapter gets the same dataList reference
		// that the handler updates in place.
		adapter = new DetailContentAdapter(this,dataList,person);
		adapter.setOnClickChatListtener(new DetailContentAdapter.OnClickChat() {
			@Override
			public void clickChat() {
				Intent intent = new Intent(DetailsActivity.this, UnifiedCorresponded.class);
				Bundle bundle = new Bundle();
	    		bundle.putInt("ttype", 1);
	    		bundle.putString("tid", String.valueOf(person.getPid()));
	    		intent.putExtras(bundle);
	    		startActivity(intent);
	    		// Sends the same type 1 and person id that the chat screen receives in its bundle.
	    		BroadcastManager.chatUIOpen(1, String.valueOf(person.getPid()));
			}
		});
		new_details_content.setAdapter(adapter);

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_actionbar_othershow:
				finish();
				break;
			case R.id.new_details_edit:
				if(person!=null){
					// Editing needs the stored corp id string to equal the person's corp id and
					// the admin flag to be set. Request code 1 makes onActivityResult reload the
					// details.
					if(!MtsmApplication.getSharePreferenceUtil().getCorpId().equals(String.valueOf(person.getCorpid()))){//非本企业人员提示并返回
						UIUtils.makeToakt("非本企业人员，不可编辑！");
						return;
					}else{//本企业人员启动编辑
						boolean admin = MtsmApplication.getSharePreferenceUtil().getADMIN();
						if(admin){
							Intent intent = new Intent(this,EditDetailsActivity.class);
							intent.putExtra("personId", ""+person.getPid());
							intent.putExtra("bookid",person.getBookid());
							startActivityForResult(intent,1);
						}else{
							UIUtils.makeToakt("不是管理员无法编辑");
						}
					}
				}
				break;
			case R.id.data:
				if(person!=null){
					PersonLinkDao personLinkDao = new PersonLinkDao();
					// The management screen opens only for a person PersonLinkDao marks as
					// manage-tel and only for an admin. For anyone else the click does nothing.
					boolean manageTel = personLinkDao.isManageTel(person.getPid());
					if(manageTel){
						if(MtsmApplication.getSharePreferenceUtil().getADMIN()){
							Intent intent = new Intent(DetailsActivity.this, TelManageActiviry.class);
							startActivity(intent);
						}else{
							UIUtils.makeToakt("需要管理员权限");
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// Reloads on request code 1 whatever the resultCode, showing the dialog again and
				// refetching on a new thread.
				initData();
				break;

			default:
				break;
		}
	}

}
