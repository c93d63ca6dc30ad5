/*
 * Shows the app's version name, read through VersionUtil and prefixed with 版本：, with a back button
 * that closes the screen. Any exception during setup is logged through log4j instead of being
 * thrown.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.version.VersionUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.apache.log4j.Logger;

public class VersionUI  extends MyActivity implements View.OnClickListener{
	
	RadioButton guoneiRadio,guojiRadio,bendiRadio;

	SharePreferenceUtil mSpUtil;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  // Covers super.onCreate as well, so a failure anywhere here is only logged, and the screen
	  // stays as far as it got.
	  try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_version);
		TextView version_tv = (TextView) findViewById(R.id.version_tx);
		findViewById(R.id.back).setOnClickListener(this);
		String versionName = VersionUtil.getVerName(this);
		version_tv.setText("版本："+versionName);
	   }catch(Exception e){
		  Logger log = Logger.getLogger(getClass().getName());
		  log.error(e, e.fillInStackTrace());
	   }
	} 

	@Override
	public void onClick(View v) { 
		 // Back is the only view given this listener; other ids fall through.
		 switch(v.getId()){
		 case R.id.back:
			  finish();
			  break; 
		 } 
	}
}
