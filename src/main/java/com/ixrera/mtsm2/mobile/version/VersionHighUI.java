/*
 * Activity that only shows the version download dialog layout and has no other behavior.
 */
package com.ixrera.mtsm2.mobile.version;

import android.app.Activity;
import android.os.Bundle;

import com.yiqiao.app.R;

public class VersionHighUI extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_version_download_dialog);
		
	}

}
