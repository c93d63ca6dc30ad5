/*
 * Phone settings screen that only shows its layout; it keeps no state and handles no input.
 */
package com.ixrera.mts.setting;

import android.os.Bundle;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

public class SettingPhoneActivity extends MyActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_phone);
	}
}
