/*
 * Shows the account name from shared preferences and opens editors for name and password. The name
 * editor is started for a result with the current label as "value", and its "newname" result
 * replaces the label. The password screen is started without expecting a result.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 我的设置（"我的"页第 4 行）：账号的姓名和密码。姓名一行打开 InputValueUI（修改账号姓名），
 * 密码一行打开 UpdPwdUI（修改账号密码）。
 */
public class SelfSettingUI extends MyActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult to tell the name editor's result apart.
	 */
	private final int EDIT_NAME = 1;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_self);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.self_name_row).setOnClickListener(this);
		findViewById(R.id.self_pwd_row).setOnClickListener(this);
		name = (TextView) findViewById(R.id.self_name);
		name.setText(MtsmApplication.getSharePreferenceUtil().getAccName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.self_name_row:
			Intent intent = new Intent(this, InputValueUI.class);
			// The editor starts from what the label shows, which can already differ from
			// preferences after an earlier edit.
			intent.putExtra("value", name.getText().toString());
			startActivityForResult(intent, EDIT_NAME);
			break;
		case R.id.self_pwd_row:
			startActivity(new Intent(this, UpdPwdUI.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results leave the label unchanged.
		if (requestCode == EDIT_NAME && resultCode == RESULT_OK && data != null) {
			name.setText(data.getStringExtra("newname"));
		}
	}
}
