/*
 * Shows the stored details of one room, kept as an address-book person, and offers check-in,
 * check-out, room change and view actions that open web pages. onCreate reads the ids from the
 * intent and loads the Person locally. initData then fetches the person's info records over SOAP
 * on a worker thread, turns them into row maps and posts them to mHandler, which copies them into
 * dataList for the adapter. The worker also sets hasCustomer, which onClick checks to allow or
 * refuse each action. Returning from any of those pages runs initData again.
 */
package com.ixrera.mtsm.activity.mangehotel;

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
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.DetailContentAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.obvelia.mtsm.ui.MtsmApplication;

public class HotelActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private ProgressDialog dialog;
	//房间的所有数据
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	
	private DetailContentAdapter adapter;
	
	private Person person;
	
	private Handler mHandler;
	/**
	 * Message codes for mHandler: the worker posts FRESH_LISTVIEW with its row list as obj, or
	 * LOAD_FAILED from its catch block.
	 */
	private final int FRESH_LISTVIEW = 0;
	private final int LOAD_FAILED = 1;
	
	private String personId;
	private String bookid;
	private String corpid;
	
	/**
	 * The person id is appended once in initInitializeValues, e.g. "&queryParam=42" for id 42, and
	 * the result is the suffix of every action page URL in onClick.
	 */
	private String url2Pid = "&queryParam=";
	
	/**
	 * Written by the loader thread once it has scanned the rows; read by onClick to decide which
	 * actions are allowed.
	 */
	private boolean hasCustomer = false;//是否有客户
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_activity);
		// The handler, and the dialog made in initView, must exist before initData, which shows
		// the dialog and posts its results to mHandler.
		initHandler();
		initInitializeValues();
		initView();
		initData();
	}


	private void initInitializeValues() {
		//获取通讯录的id
		personId = (String) getIntent().getSerializableExtra("personId");
		bookid = (String) getIntent().getSerializableExtra("bookid");
		url2Pid = url2Pid.concat(personId);
		corpid = MtsmApplication.getSharePreferenceUtil().getCorpId();
		
		//获取客户信息，或房间信息
		PersonDao personDao = new PersonDao();
		// All three ids go through Integer.parseInt, so a missing or non-numeric extra or stored
		// corp id throws NumberFormatException here and onCreate fails.
		person = personDao.getPerson(Integer.parseInt(corpid), Integer.parseInt(bookid), Integer.parseInt(personId));
	}
	
	private void initHandler() {
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FRESH_LISTVIEW:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Clearing and refilling keeps the list the adapter was built with, so
					// notifyDataSetChanged in setListViewDatas sees the new rows.
					HotelActivity.this.dataList.clear();
					HotelActivity.this.dataList.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					setListViewDatas();
					break;
				case LOAD_FAILED:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					UIUtils.makeToakt("获取房间信息失败");
					break;

				default:
					break;
				}
			}
	        
	    };
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.kaifang).setOnClickListener(this);
		findViewById(R.id.tuifang).setOnClickListener(this);
		findViewById(R.id.huanfang).setOnClickListener(this);
		findViewById(R.id.chakan).setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		dialog = new ProgressDialog(this,R.style.Dialog);
		dialog.setMessage("正在加载");
	}
	
	private void initData() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// Local list that shadows the field, so the list shown on screen is changed only
				// by the handler on the UI thread.
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
				try {
					BookDirDao bookDirDao = new BookDirDao();
					
					// 房间类型字典
					AdInfoTypeDao adInfoTypeDao = new AdInfoTypeDao();

					DataFromSoap dataFromSoap = new DataFromSoap();

					JSONTokener jsonTokener = dataFromSoap.getPersonInfo(Integer.parseInt(personId));
					JSONObject json = (JSONObject) jsonTokener.nextValue();// 取第一个对象
					JSONArray jsonArray = json.getJSONArray("datas");
					
					//为名称和楼层预留两个位置
					for (int i = 0; i < 2; i++) {
						dataList.add(null);//占位，未填充的位置稍后移除
					}
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String name;
							String content;
							// getInt throws if INFOID is missing, which sends the whole load to
							// LOAD_FAILED.
							int infoid = obj.getInt("INFOID");
							String infoTypeName = adInfoTypeDao.getInfoTypeName(String.valueOf(infoid),bookid);
							
							switch (infoid) {
							case -100: //名称
								name = obj.getString("INFO");
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("type", "name");
								dataMap.put("name", infoTypeName);
								dataMap.put("content", name);
								dataMap.put("tID", String.valueOf(person.getPid()));
								dataMap.put("infoId", String.valueOf(infoid));
								// Inserting at 0 shifts the two placeholders to 1 and 2, and
								// remove(1) drops one, giving [name, null, ...]; if the floor row
								// came first, [null, floor, ...] becomes [name, floor, ...].
								dataList.add(0, dataMap);//插入到最前面
								dataList.remove(1);//在清除掉之前添加的空，防止显示多余的东西
								break;
							case -101:	//楼层
								String dirids = obj.getString("INFO");
								String dirname = "";
								// INFO holds comma-separated directory ids; each is parsed and
								// looked up, and the names are joined with commas, so ids "3,7"
								// yield "nameOf3,nameOf7". A non-numeric id throws and the load
								// fails.
								String dirs[] = dirids.split(",");
                                for (int l = 0;l < dirs.length;l++){
									String dirid = dirs[l];
									BookDir bookDir = bookDirDao.getBookDir(Integer.parseInt(corpid), person.getBookid(), Integer.parseInt(dirid));
									if (l == dirs.length - 1) {
										dirname = dirname.concat(bookDir.getName());
									}else {
										dirname = dirname.concat(bookDir.getName() + ",");
									}
								}
								content = dirname;
								HashMap<String, String> dataMapDir = new HashMap<String, String>();
								dataMapDir.put("type", "department");
								dataMapDir.put("name", "楼层");
								dataMapDir.put("content", content);
								dataMapDir.put("infoId", String.valueOf(infoid));
								// Inserting at 1 puts the floor after the name slot, and remove(2)
								// drops the placeholder that shifted past it, so name and floor
								// keep the first two positions whichever arrives first.
								dataList.add(1,dataMapDir);
								dataList.remove(2);
								break;
							// Records -102 and -103 produce no row.
							case -102://不在列表中显示
								break;
							case -103:
										
								break;
							default:
								content = obj.getString("INFO");
								String infoTypeBtn = adInfoTypeDao.getBtnType(String.valueOf(infoid));
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", "infoType");
								map.put("infoId", String.valueOf(infoid));
								map.put("name", infoTypeName);
								map.put("content", content);
								map.put("btnType",infoTypeBtn);
								// Every other info type is appended after the two reserved slots,
								// in the order the server sent them.
								dataList.add(map);
								break;
							}
						}
					}
				
					// Drops a placeholder whose record never came; i-- re-checks the index the
					// next element moved into.
					for (int i = 0; i < dataList.size(); i++) {
						if (dataList.get(i) == null) {
							dataList.remove(i);
							i--;
						}
					}
					// 添加两角头
					HashMap<String, String> dataMap = new HashMap<>();
					// The same header map is inserted twice, before the first row and then, after
					// that shift, before the second: [name, floor, a] becomes [header, name,
					// header, floor, a]. add(2, ...) needs at least one row, so an empty result
					// throws IndexOutOfBoundsException and the catch posts LOAD_FAILED.
					dataMap.put("item_type", String.valueOf(1));
				    dataList.add(0, dataMap);
				    dataList.add(2, dataMap);
					
					mHandler.obtainMessage(FRESH_LISTVIEW, dataList).sendToTarget();
					
					//判断是否有人入住
					for (int i = 0; i < dataList.size(); i++) {
						// Occupied means a row with infoId "-4" and non-empty content. Header rows
						// carry no infoId, so get returns null and they never match.
						HashMap<String, String> hashMap = dataList.get(i);
						if ("-4".equals(hashMap.get("infoId"))) {
							if (!hashMap.get("content").isEmpty()) {
								hasCustomer = true;
								return;
							}
						}
					}
					// Reached when no "-4" row has content, including when there is no such row.
					hasCustomer = false;
				} catch (Exception e) {
					// Any SOAP, JSON, parse or DAO failure ends here, and hasCustomer keeps its
					// previous value.
					mHandler.sendEmptyMessage(LOAD_FAILED);
				}
			}
		}).start();
	}

	private void setListViewDatas() {
		// The adapter is built on the first successful load with the field list and person; later
		// loads only notify it.
		if (null == adapter) {
			adapter = new DetailContentAdapter(this,dataList,person);
			listview.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.kaifang:
			// Check-in is refused when the room is occupied; each of the other three actions below
			// requires an occupant.
			if (hasCustomer) {
				UIUtils.makeToakt("此房已入住");
				return;
			}
			Intent intent_kaifang = new Intent(this,WebViewUI.class);
			Bundle bundle_kaifang = new Bundle();
			// The URL is the base management URL resource, then the action's path resource, then
			// url2Pid.
			bundle_kaifang.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url))
			.append(UIUtils.getString(R.string.kaifang)).append(url2Pid)
			.toString());
			bundle_kaifang.putString("title", "开房");
			bundle_kaifang.putBoolean("showTitle", true);
			intent_kaifang.putExtras(bundle_kaifang);
			// Every action uses request code 0; onActivityResult ignores it and reloads.
			startActivityForResult(intent_kaifang, 0);
			break;
		case R.id.tuifang:
			if (!hasCustomer) {
				UIUtils.makeToakt("此房未入住");
				return;
			}
			Intent intent_tuifang = new Intent(this,WebViewUI.class);
			Bundle bundle_tuifang = new Bundle();
			bundle_tuifang.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url))
			.append(UIUtils.getString(R.string.tuifang)).append(url2Pid)
			.toString());
			bundle_tuifang.putString("title", "退房");
			bundle_tuifang.putBoolean("showTitle", true);
			intent_tuifang.putExtras(bundle_tuifang);
			startActivityForResult(intent_tuifang, 0);
			break;
		case R.id.huanfang:
			if (!hasCustomer) {
				UIUtils.makeToakt("此房未入住");
				return;
			}
			Intent intent_huanfang = new Intent(this,WebViewUI.class);
			Bundle bundle_huanfang = new Bundle();
			bundle_huanfang.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url))
					.append(UIUtils.getString(R.string.huanfang)).append(url2Pid)
					.toString());
			bundle_huanfang.putString("title", "换房");
			bundle_huanfang.putBoolean("showTitle", true);
			intent_huanfang.putExtras(bundle_huanfang);
			startActivityForResult(intent_huanfang, 0);
			break;
		case R.id.chakan:
			if (!hasCustomer) {
				UIUtils.makeToakt("此房未入住");
				return;
			}
			Intent intent_chakan = new Intent(this,WebViewUI.class);
			Bundle bundle_chakan = new Bundle();
			bundle_chakan.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url))
					.append(UIUtils.getString(R.string.chakan)).append(url2Pid)
					.toString());
			bundle_chakan.putString("title", "查看");
			bundle_chakan.putBoolean("showTitle", true);
			intent_chakan.putExtras(bundle_chakan);
			startActivityForResult(intent_chakan, 0);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Reloads on every return, whatever the request or result code, so the rows and occupancy
		// flag reflect the action just taken.
		initData();
	}
}
