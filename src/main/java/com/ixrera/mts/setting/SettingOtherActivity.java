/*
 * Settings screen with two switches that mirror the wlan and 3g flags in the application's
 * shared-preference helper. onCreate gets the helper, sets this activity as the listener for both
 * switches, then loads the saved flags. Each later toggle writes its new value back through the
 * matching setter.
 */
package com.ixrera.mts.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.SharePreferenceUtil;
import com.ixrera.util.SwitchButton;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SettingOtherActivity extends MyActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SwitchButton mUseWlan;
	private SwitchButton mUse3g;
	private SharePreferenceUtil mSpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_other);
		
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		
		mUseWlan = (SwitchButton) findViewById(R.id.sw_use_wlan);
		mUseWlan.setOnCheckedChangeListener(this);
		mUse3g = (SwitchButton) findViewById(R.id.sw_use_3g);
		mUse3g.setOnCheckedChangeListener(this);
		
		initView();
	}

	private void initView() {
		mUseWlan.setChecked(mSpUtil.getWlan());
		mUse3g.setChecked(mSpUtil.get3g());
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch id picks which flag is stored; any other button is ignored.
		switch (buttonView.getId()) {
		case R.id.sw_use_wlan:
			mSpUtil.setWlan(isChecked);
			break;
		case R.id.sw_use_3g:
			mSpUtil.set3g(isChecked);
			break;
		default:
			break;
		}
	}
}
