/*
 * Shows a company's telephony setup: the main line number, then a table that pairs each extension
 * short number with its bound long number. The data comes from five protocol calls inside a
 * putThread runnable, and putData posts the finished rows to the UI thread. Tapping the main line
 * opens LinePhoneManageActivity, and tapping an extension opens SubManageActivity. A RESULT_OK
 * from either editor reloads everything. When the screen is started with isMainActivity, it also
 * offers a company switch, and the back button clears stored preferences instead of simply
 * finishing.
 */
package com.ixrera.mtsm.activity.telmanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.ChoseCropActivity;
import com.ixrera.mtsm.adapter.TelManageAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.TelManageProtocol;
import com.ixrera.mtsm.protocol.bean.GetCorpInfoResult;
import com.ixrera.mtsm.protocol.bean.GetCorpSubResult;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm.protocol.bean.ListDnhInfoResult;
import com.ixrera.mtsm.protocol.bean.ListHntResult;
import com.ixrera.mtsm.protocol.bean.ListIadSipSubNumberResult;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.obvelia.mtsm.ui.LogMtscActivity;
import org.obvelia.mtsm.ui.MtsmApplication;

public class TelManageActiviry extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private TelManageAdapter telManageAdapter;
	private Handler handler;
	/**
	 * GOTO_EDIT and CHOSE_CROUP_REQUSET are request codes for onActivityResult. The other
	 * constants are msg.what codes for the handler, so GOTO_EDIT and REFRESH_LISTVIEW can share
	 * the value 0 without clashing.
	 */
	private final int GOTO_EDIT= 0;
	private final int REFRESH_LISTVIEW = 0;
	private final int CHOSE_CROUP_SUCCESS = 1;
	private final int CHOSE_CROUP_REQUSET = 2;
	private final int DISSMISS_DIALOG = 3;
	private ProgressDialog progressDialog;
	/**
	 * This field is assigned by the worker runnable in initData. putData reads it, and onItemClick
	 * passes it to the main-line editor.
	 */
	private GetCorpInfoResult getCorpInfo;
	/**
	 * This flag controls whether the company-switch button is visible and whether back exits the
	 * app or only closes this screen.
	 */
	private boolean isMainActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_manage);
		// The intent must be read before initView, which uses isMainActivity. The handler must
		// exist before initData, because putData posts to it.
		getIntentData();
		initView();
		intHandler();
		initData(); 
	}

	private void getIntentData() {
		isMainActivity = getIntent().getBooleanExtra("isMainActivity", false);
	}

	private void initView() {
		progressDialog = new ProgressDialog(this,R.style.Dialog);
		progressDialog.setMessage("正在获取企业列表");
		((TextView) findViewById(R.id.actionbar_title)).setText("通信关系服务列表");
		ListView listview = (ListView) findViewById(R.id.listview);
		telManageAdapter = new TelManageAdapter(list);
		listview.setAdapter(telManageAdapter);
		listview.setOnItemClickListener(this);
		View back_button = findViewById(R.id.back_button);
		TextView new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
		back_button.setOnClickListener(this);
		View corp_list = findViewById(R.id.corp_list);
		if (isMainActivity) {
			corp_list.setVisibility(View.VISIBLE);
			corp_list.setOnClickListener(this);
			new_actionbar_text.setText(UIUtils.getString(R.string.exit_app));
		} else {
			corp_list.setVisibility(View.GONE);
		}
	}

	private void initData() {
		progressDialog.show();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				TelManageProtocol manageProtocol = new DataFromSoap();
				// The five calls run in sequence on the same runnable. Only the company info is
				// kept in a field; the other results go straight into putData.
				getCorpInfo = manageProtocol.GetCorpInfo();
				GetCorpSubResult getCorpSubResult = manageProtocol.getCorpSub();
				ListIadSipSubNumberResult iadSipSubNumberResult = manageProtocol.ListIadSipSubNumber();
				ListDnhInfoResult dnhInfoResult = manageProtocol.ListDnhInfo();
				ListHntResult hntResult = manageProtocol.ListHnt();
				putData(getCorpSubResult, iadSipSubNumberResult,dnhInfoResult,hntResult);
			}
		};
		putThread(runnable);
	}
	
	/**
	 * The rows are a spacer, the main line (type 1), a spacer, a column header (type -1), and then
	 * the extension rows from matchSubNum (type 3). onItemClick dispatches on these view types.
	 */
	private void putData(GetCorpSubResult getCorpSubResult, ListIadSipSubNumberResult iadSipSubNumberResult,ListDnhInfoResult dnhInfoResult, ListHntResult hntResult) {
		final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> item0 = new HashMap<String, Object>();
		item0.put("type", 0);
		data.add(item0);
		
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		item1.put("type", 1);
		item1.put("left_text", "总机号码");
		// If the company lookup failed (result not 0) or returned no line number, the row shows a
		// placeholder prompt instead.
		if (getCorpInfo.result == 0 && !StringUtils.isEmpty(getCorpInfo.datas.linePhone)) {
			item1.put("right_text",getCorpInfo.datas.linePhone);
		} else {
			item1.put("right_text", "点击编辑");
		}
		data.add(item1);
		
		HashMap<String, Object> item2 = new HashMap<String, Object>();
		item2.put("type", 0);
		data.add(item2);
		
		HashMap<String, Object> item4 = new HashMap<String, Object>();
		item4.put("type", -1);
		item4.put("left_text", "分机短号");
		item4.put("right_text", "分机长号");
		data.add(item4);
		
		data.addAll(matchSubNum(getCorpSubResult, iadSipSubNumberResult));
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				list.clear();
				list.addAll(data);
				telManageAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(REFRESH_LISTVIEW);
			}
		});
	}
	
	private void intHandler(){
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case REFRESH_LISTVIEW:
					telManageAdapter.notifyDataSetChanged();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					break;
				case CHOSE_CROUP_SUCCESS:
				    if (progressDialog.isShowing()) {
				        progressDialog.dismiss();
                    }
				    // The user's company list travels in the message bundle to ChoseCropActivity,
				    // and this screen then closes.
				    Intent intent = new Intent(UIUtils.getContext(),ChoseCropActivity.class);
				    intent.putExtras(msg.getData());
				    startActivity(intent);
				    finish();
					break;
				case DISSMISS_DIALOG:
				    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
				    break;
				default:
					break;
				}
			};
		};
	}
	

	
	/**
	 * The first pass makes one type-3 row for each company extension, with an empty long number
	 * and a new entry holding only SUBNUB. The second pass finds the row whose left_text matches
	 * each bound entry's SUBNUB, then fills in ACCTERM and the server entry. A bound entry with no
	 * matching row is inserted at index 0, so such entries appear first, in reverse order. For
	 * example, company [801, 802] and bound [(802, P), (900, Q)] give the rows 900→Q, 801→"",
	 * 802→P. If the company call failed, the result is empty and no bound entries are shown. Any
	 * exception is logged, and the rows built so far are returned.
	 */
	private ArrayList<HashMap<String, Object>> matchSubNum(GetCorpSubResult getCorpSubResult, ListIadSipSubNumberResult iadSipSubNumberResult) {
		ArrayList<HashMap<String, Object>> resultDatas = new ArrayList<HashMap<String, Object>>();
		if (getCorpSubResult.result == 0) {
			// 先取出公司分机号
			try {
				for (int i = 0; i < getCorpSubResult.datas.size(); i++) {
					GetCorpSubResult.CorpSub corpSub = getCorpSubResult.datas
							.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", 3);
					map.put("left_text", corpSub.INFO);
					map.put("right_text", "");
					ListIadSipSubNumberResult.IadSipSubNumber iadSipSubNumber = new ListIadSipSubNumberResult().new IadSipSubNumber();
					iadSipSubNumber.SUBNUB = corpSub.INFO;
					map.put("data", iadSipSubNumber);
					resultDatas.add(map);
				}

				for (int i = 0; i < iadSipSubNumberResult.datas.size(); i++) {
					ListIadSipSubNumberResult.IadSipSubNumber iadSipSubNumber = iadSipSubNumberResult.datas
							.get(i);
					HashMap<String, Object> map = null;
					for (HashMap<String, Object> _map : resultDatas) {
						Integer type = (Integer) _map.get("type");
						if (type != null && type == 3) {
							if (_map.get("left_text").equals(iadSipSubNumber.SUBNUB)) {
								map = _map;
								break;
							}
						}
					}
					if (map == null) {
						map = new HashMap<String, Object>();
						map.put("type", 3);
						map.put("left_text", iadSipSubNumber.SUBNUB);
						resultDatas.add(0, map);
						Log.i("resultDatas", map.get("left_text").toString());
					}
					map.put("right_text", iadSipSubNumber.ACCTERM);
					map.put("data", iadSipSubNumber);
				}
			} catch (Exception e) {
				Log.w("mtsmtag", e.toString());
			}
		}
		return resultDatas;
	}
	
	@Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,long itemId) {
		// Dispatching on view type rather than position works because the number of extension rows
		// varies.
		int type = telManageAdapter.getItemViewType(position);
		switch (type) {
		case 1://总机号码
			Intent intent = new Intent(this, LinePhoneManageActivity.class);
			intent.putExtra("data", getCorpInfo);
			startActivityForResult(intent, GOTO_EDIT);
			break;
		case 2:
			String phone = ((HashMap<String, Object>) telManageAdapter
					.getItem(position)).get("left_text").toString();
			if (StringUtils.isEmpty(phone)) {
				UIUtils.makeToakt("错误的号码");
				return;
			}
			//暂不处理
			break;
		case 3://分机短号管理
			Intent edit = new Intent(this,SubManageActivity.class);
			// A company extension with no binding carries an entry with only SUBNUB.
			// SubManageActivity sees its empty ACCTERM and treats the save as a new binding.
			edit.putExtra("data", (ListIadSipSubNumberResult.IadSipSubNumber) telManageAdapter.getItem(position).get("data"));
			startActivityForResult(edit, GOTO_EDIT);
			break;
		default:
			break;	
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. An editor result reloads the whole screen. A
		// company choice is forwarded, with its extras, to LogMtscActivity flagged
		// main_chose_courp, and this screen closes.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case GOTO_EDIT:
				initData();
				break;
			case CHOSE_CROUP_REQUSET://选择企业
			        if (data != null) {
			        	BroadcastManager.cancelNewOrderNotifi();
            		   	Intent toHome = new Intent(UIUtils.getContext(), LogMtscActivity.class);
            		   	toHome.putExtra("main_chose_courp", true);
           	        	toHome.putExtras(data.getExtras());
           	        	startActivity(toHome);
            		   	finish();
			        }
			break;

			default:
				break;
			}
		}
	}
	
	@Override
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// 退出
			if (isMainActivity) {
				exitApp();
			} else {
				finish();
			}
			break;
		case R.id.corp_list: // 选择企业
			choseCorp();
			break;
		default:
			break;
		}
	}

	/**
	 * This fetches the user's companies with the stored login ID and password. Exactly one company
	 * only shows a toast and dismisses the dialog. Any other count, zero included, sends the list
	 * on to the chooser.
	 */
	private void choseCorp() {
		progressDialog.show();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();
				GetUserCorpResult result = dataFromSoap.getUserCorp(MtsmApplication.getSharePreferenceUtil().getLoginId(),MtsmApplication.getSharePreferenceUtil().getPassword());
				if (result.result == 0 && (result.usercorp != null)) {
					if (1 == result.usercorp.size()) {
						UIUtils.makeToakt("您只有一个企业");
						handler.sendEmptyMessage(DISSMISS_DIALOG);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("userCorpList", result.usercorp);
						message.setData(bundle);
						message.what = CHOSE_CROUP_SUCCESS;
						handler.sendMessage(message);
					}
				} else {
					UIUtils.makeToakt("获取数据出错");
					handler.sendEmptyMessage(DISSMISS_DIALOG);
				}
			}
		};
		putThread(runnable);
	}
	
	/**
	 * The stored preferences are cleared first, and then the application's finishActivity is
	 * called.
	 */
	private void exitApp() {
		MtsmApplication.getInstance().getSpUtil().clear();
		MtsmApplication.getInstance().finishActivity();
	}
}
