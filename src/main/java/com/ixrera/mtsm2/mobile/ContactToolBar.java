/*
 * Connects three toolbar buttons in a host activity's layout to start MeetingManageUI,
 * AutoCallAddActivity and DialPanelActivity. init is the only entry point: it builds an instance
 * around the activity and registers it as the click listener. For that reason the activity's
 * content view must already contain the huiyi, bohaopan and houyisheng ids.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrera.mts.mobile.app.AutoCallAddActivity;
import com.ixrera.mtsm2.mobile.meeting.MeetingManageUI;
import com.ixrera.util.DateUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Date;

import org.obvelia.mtsm.ui.DialPanelActivity;

public class ContactToolBar implements View.OnClickListener {

	private Activity context;
	
	
	private ContactToolBar(Activity context){
		this.context = context;
	}
	
	private void initToolBar() {
		context.findViewById(R.id.huiyi).setOnClickListener(this);
		context.findViewById(R.id.bohaopan).setOnClickListener(this);
		context.findViewById(R.id.houyisheng).setOnClickListener(this);
	}
	
	public static void init(Activity activity){
		
		ContactToolBar toolBar = new ContactToolBar(activity);
		System.out.println(activity.getClass().getName());
		toolBar.context  = activity;
		toolBar.initToolBar();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.huiyi://会议
			ArrayList<CharSequence> mms = new ArrayList<CharSequence>();
			
			Intent meetingIntent = new Intent(context,MeetingManageUI.class);
			// The meeting screen gets an empty "datas" list and a default meetingName built from
			// the current time in yyyy/MM/dd HH:mm format.
			meetingIntent.putCharSequenceArrayListExtra("datas", mms);
			meetingIntent.putExtra("meetingName", DateUtil.convertDateToString("yyyy/MM/dd HH:mm",new Date(System.currentTimeMillis())));
			context.startActivity(meetingIntent);
			break;
			
		case R.id.houyisheng://后一声
			Intent intent1 = new Intent(context, AutoCallAddActivity.class);
			context.startActivity(intent1);
			break;
			
		case R.id.bohaopan://拨号盘
			Intent intent2 = new Intent(context, DialPanelActivity.class);
			context.startActivity(intent2);
			break;
			
		}
	}
	
}
