/*
 * Share screen on the function_share2 layout, set up in the same order as the other share screen:
 * the layout first, so initView can find its buttons, then initData to load the title, detail, url
 * and pic from the json extra.
 */
package com.ixrera.mtsm.activity.share;

import android.os.Bundle;
import android.view.View;

import com.yiqiao.app.R;

public class ShareTowActivity extends ShareBaseActivity
{
	private View mViewWXSession	= null;
	private View mViewWXSpace	= null;
	private View mViewQQSession	= null;
	private View mViewQQSpace	= null;
	private View mViewTour		= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.function_share2);
		
		initView();
		
		initData();
	}
}
