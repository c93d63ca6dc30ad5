/*
 * Lets the user pick a grade from a spinner filled by an HTTP query, saves the choice for a person
 * through a SOAP call, and returns the chosen name to the caller. onCreate builds the spinner over
 * the shared data list, then a background thread reads the intent extras, refills that list, picks
 * the entry matching the incoming content and posts REFRESH to the handler. Save runs on another
 * thread and reports SACE_SUCC or SACE_FAILED to the same handler, which on success sets result
 * code 1 and finishes.
 */
package com.ixrera.mtsm.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.AppGradeResult;
import com.ixrera.mtsm.protocol.http.DataFromHttp;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class ChoseGradeActivity extends BaseActivity implements View.OnClickListener {

	private Spinner select;
	/**
	 * Backing list of the spinner adapter; it is refilled in place, never replaced, so the adapter
	 * keeps seeing it.
	 */
	ArrayList<String> data ;
	private ArrayAdapter<String> mAdapter;
	private String content;
	private String pid;
	private int position;
	private ArrayList<AppGradeResult.AppGradeData> queryAppGrade;
	/**
	 * Index of the grade whose name equals the incoming content; stays 0 when none matches, so the
	 * first entry is selected.
	 */
	private int selectPosition = 0;
	private final int REFRESH = 0;
	private final int SACE_SUCC = 1;
	private final int SACE_FAILED = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_grade);
		// Must exist before initView, because the adapter is built over this list.
		data = new ArrayList<String>();
		initView();
		initData();
	}
	/**
	 * Created during construction, so the handler belongs to the main thread and the worker
	 * threads post their results through it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				mAdapter.notifyDataSetChanged();
				select.setSelection(selectPosition);
				break;
				case SACE_SUCC:
				UIUtils.makeToakt("保存成功");
				Intent i = new Intent();
				i.putExtra("result", content);
				i.putExtra("position", position);
				// Result code 1 carries the saved grade name and echoes the position from the
				// launching intent, which is -1 if none was passed.
				ChoseGradeActivity.this.setResult(1, i);
				ChoseGradeActivity.this.finish();
				break;
				case SACE_FAILED:
				UIUtils.makeToakt("保存失败");
				break;
			default:
				break;
			}
		}
		
	};
	private void initData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = getIntent();
				pid = intent.getStringExtra("pid");
				content = intent.getStringExtra("content");
				position = intent.getIntExtra("position", -1);
				DataFromHttp http = new DataFromHttp();
				try {
					queryAppGrade = http.queryAppGrade();
					if(queryAppGrade!=null){
						// Cleared first so a reload does not append a second copy of the grades.
						ChoseGradeActivity.this.data.clear();
						for(int i = 0; i < queryAppGrade.size(); i++){
							AppGradeResult.AppGradeData grade = queryAppGrade.get(i);
							ChoseGradeActivity.this.data.add(grade.name);
							if(content!=null){
								if(content.equals(grade.name)){
									selectPosition = i;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					 // If the query throws, the spinner shows one error entry, and queryAppGrade
					 // keeps its earlier value, null on the first load, so save shows the no-data
					 // message.
					 ChoseGradeActivity.this.data.add("访问出错");
				}
				// Sent on both success and failure so the spinner always redraws and applies
				// selectPosition.
				handler.sendEmptyMessage(REFRESH);
			}
		}).start();
	}
	private void initView() {
		select = (Spinner) findViewById(R.id.select);
		mAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, data);
		mAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		select.setAdapter(mAdapter);
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_editdetail_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
			//保存
		case R.id.new_editdetail_save:
			// Null until a query has returned a list.
			if(queryAppGrade!=null){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int selectedItemPosition = select.getSelectedItemPosition();
						// Rejects an index outside the grade list, such as -1 when nothing is
						// selected.
						if(selectedItemPosition < 0 || selectedItemPosition >= queryAppGrade.size()){
							handler.sendEmptyMessage(SACE_FAILED);
							return;
						}
						AppGradeResult.AppGradeData appGradeData = queryAppGrade.get(selectedItemPosition);
						// Set before the call so the success handler returns the newly saved name.
						content = appGradeData.name;
						// Fields are joined with '#', e.g. seq 3, id 12, name "A" gives "3#12#A".
						String sendConent = appGradeData.seq+"#"+appGradeData.id+"#"+appGradeData.name;
						DataFromSoap dfs = new DataFromSoap();
						boolean result = dfs.SetPersonInfo(Integer.parseInt(pid), -10, sendConent);
						if(result){
							handler.sendEmptyMessage(SACE_SUCC);
						}else{
							handler.sendEmptyMessage(SACE_FAILED);
						}
					}
				}).start();
			}else{
				UIUtils.makeToakt("无会员数据");
			}
			break;
		default:
			break;
		}
	}

}
