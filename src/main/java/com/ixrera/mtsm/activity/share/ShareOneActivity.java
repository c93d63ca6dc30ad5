/*
 * Share screen on the function_share1 layout; the layout is set before initView so its button
 * lookups find views.
 */
package com.ixrera.mtsm.activity.share;

import android.os.Bundle;

import com.yiqiao.app.R;

public class ShareOneActivity extends ShareBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.function_share1);

		initView();
		
		initData();
	}
}
