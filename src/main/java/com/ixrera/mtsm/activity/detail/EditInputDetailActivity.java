/*
 * Edits one text value of a person and returns it, with its list position, to the caller. When
 * opened with "isEdit", it first saves the value through DataFromSoap on a worker thread and
 * returns only on success; otherwise it returns the text at once. The field switches to numeric
 * input for some field ids and clears a value starting with asterisks when tapped.
 */
package com.ixrera.mtsm.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.AdInfoTypeDao;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

public class EditInputDetailActivity extends BaseActivity implements OnClickListener {
	private int pid;
	private String infoid;
	private String btnType;
	private int position;
	private boolean isEdit = false;
	
	
	private EditText new_editdetail_input;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_editdetail_layout);
		
		Intent intent = getIntent();
	     // pid and infoid are read only in edit mode; otherwise they stay 0 and null.
	     isEdit = intent.getBooleanExtra("isEdit", false);
	    if(isEdit){
	    	pid = intent.getIntExtra("pid", 0);
			infoid = intent.getStringExtra("infoId");
	    }
		inieView();
	}

	private void inieView() {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_editdetail_save).setOnClickListener(this);
		
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		new_editdetail_input = (EditText) findViewById(R.id.new_editdetail_input);
		new_editdetail_input.setOnClickListener(this);
		
	    try {
			Intent intent = getIntent();
			String name = intent.getStringExtra("name");
			String infoId = intent.getStringExtra("infoId");
			String content = intent.getStringExtra("content");
			position = intent.getIntExtra("position", -1);
			
			AdInfoTypeDao adInfoTypeDao = new AdInfoTypeDao();
			// btnType is looked up only in edit mode, since infoid is set only then; the local
			// infoId, read from the same extra, still drives the numeric check in both modes.
			if(this.infoid != null){
				btnType = adInfoTypeDao.getBtnType(this.infoid);
			}
			
			actionbar_title.setText(name);
			if("1".equals(btnType) || "-1".equals(infoId) || "-3".equals(infoId) || "-6".equals(infoId)){
				new_editdetail_input.setInputType(InputType.TYPE_CLASS_NUMBER);
				new_editdetail_input.setHint("请输入号码");
			}
			// Content starting with the placeholder text is shown only as a hint; other content
			// fills the field with the cursor at its end.
			if(null != content && content.startsWith("点击编辑")){
				new_editdetail_input.setHint("请输入");
			}else{
				new_editdetail_input.setText(content);
				new_editdetail_input.setSelection(content.length());
			}
		} catch (Exception e) {
		}
	    
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
			
		case R.id.new_editdetail_save:
			if (new_editdetail_input.getText().toString().isEmpty()) {
				Toast.makeText(this, "不能为空!", Toast.LENGTH_SHORT).show();
			}else {
				if(isEdit){
					new Thread(new Runnable() {
						@Override
						public void run() {
							DataFromSoap soap = new DataFromSoap();
							// infoid is parsed to an int here, and the text is read again inside
							// the UI runnable to build the result.
							boolean setPersonInfo = soap.SetPersonInfo(pid, Integer.parseInt(infoid), new_editdetail_input.getText().toString()); 
							if(setPersonInfo){
								UIUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent();
										intent.putExtra("result", new_editdetail_input.getText().toString());
										intent.putExtra("position", position);
										setResult(RESULT_OK, intent);
										finish();
									}
								});
							}else{
								// On failure the activity stays open with the entered text.
								UIUtils.makeToakt("保存失败");
							}
						}
					}).start();
				}else{
					Intent intent = new Intent();
					intent.putExtra("result", new_editdetail_input.getText().toString());
					intent.putExtra("position", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case R.id.new_editdetail_input:
			// A value starting with six asterisks is cleared on tap instead of being edited in
			// place.
			if(new_editdetail_input.getEditableText().toString().startsWith("******")){
				new_editdetail_input.getEditableText().clear();
			}
			break;
		}
	}
}
