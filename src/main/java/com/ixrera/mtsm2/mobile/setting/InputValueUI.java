/*
 * Dialog-style screen that edits the account name. The field is filled from the value extra. On
 * confirm, a background thread calls modAccountName with the stored login id and password. A
 * result of 0 saves the name locally, puts it in the intent as newname and returns RESULT_OK; any
 * other result returns RESULT_CANCELED. Cancel returns result code 0, which equals
 * RESULT_CANCELED.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 输入值的对话框<br>
 */
public class InputValueUI extends MyActivity implements OnClickListener {
	private EditText editText;
	private Button btnOk;
	private Button btnCancel;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_group_add);
		initView();
	}

	// 初始化界面
	private void initView() {
		editText = (EditText) findViewById(R.id.contact_group_add_tv);
		btnOk = (Button) findViewById(R.id.contact_group_add_commit_btn);
		btnCancel = (Button) findViewById(R.id.contact_group_add_cancel_btn);
		editText.setHint("姓名");
		intent = getIntent();
		// getExtras() must not be null here, so the caller has to start this screen with a value
		// extra.
		String value = intent.getExtras().getString("value");
		editText.setText(value);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_group_add_cancel_btn:
			setResult(0, intent);
			finish();
			break;
		case R.id.contact_group_add_commit_btn:
			onEdit();
			break;
		default:
			break;
		}
	}

	// 提交更改
	private void onEdit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
				String name = editText.getText().toString();
				DataFromSoap dataFromSoap = new DataFromSoap();
				int result = dataFromSoap.modAccountName(sp.getLoginId(),
						sp.getPassword(), name);
				if (result == 0) {
					// The local preference changes only after the server reports success with 0.
					sp.setAccName(name);
					intent.putExtra("newname", name);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_CANCELED, intent);
				}
				// setResult runs before finish on both paths, so the caller always receives a
				// result code and the intent.
				finish();
			}
		}).start();
	}
}
