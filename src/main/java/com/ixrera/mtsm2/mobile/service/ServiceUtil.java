/*
 * Checks whether a service class appears among the running services, and starts or stops a
 * repeating wake-up alarm that starts ReceiveMsgService every five minutes. invokeTimerService and
 * cancelTimerService each build their PendingIntents from the same component, action and request
 * code 0. That match is what lets the cancel call find the alarm set earlier, so the action
 * constants are shared state between the two methods.
 */
package com.ixrera.mtsm2.mobile.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrera.mtsm2.mobile.ReceiveMsgService;

import java.util.List;

public class ServiceUtil {
	
	/**
	 * Upper bound handed to getRunningServices, so isServiceRunning looks at no more than 50
	 * entries.
	 */
	public static final int RETRIVE_SERVICE_COUNT = 50;
	
	/**
	 * Each action string is set on its service's Intent. cancelTimerService finds an alarm only
	 * when component, action and request code equal those used in invokeTimerService, so both
	 * methods must keep using these same strings.
	 */
	private static String SYNCH_CONTACT_SERVICE_ACTION = "com.ixrera.mtsm2.mobile.service.SynchContactService.action";
	private static String GET_MSNEWS_SERVICE_ACTION = "com.ixrera.mtsm2.mobile.service.GetMsNewsService.action";
	private static String LOGO_SERVICE_ACTION = "com.ixrera.mtsm2.mobile.service.LogoService.action";
	private static String RECEIVE_MSG_SERVICE_ACTION = "com.ixrera.mtsm2.mobile.service.ReceiveMsgService.action";
	
	//通讯录同步间隔30分钟
	private static int SYNCH_CONTACT_ELAPSED_TIME = 30 * 60 * 1000;  
	
	//消息中心间隔5分钟
	private static int GET_MSNEWS_ELAPSED_TIME = 5 * 60 * 1000;  
	
	//LOGO间隔59分钟
	private static int LOGO_SERVICE_ELAPSED_TIME = 59 * 60 * 1000;  
	
	//即时消息轮询间隔 5分钟
	private static int RECEIVE_MSG_SERVICE_ELAPSED_TIME = 5 * 60 * 1000;  
	
	/** The RunService is running  */
	public static boolean isServiceRunning(Context context, String className){
		
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(RETRIVE_SERVICE_COUNT);
		
		// A null or empty list returns false straight away, before the log line.
		if(serviceList==null || serviceList.size()<1){
			return false;
		}
		for(int i = 0; i < serviceList.size(); i++){
			// Substring match on the full class name: "MsgService" matches
			// "com.ixrera.mtsm2.mobile.ReceiveMsgService", so a short fragment can match a
			// different service too.
			if (serviceList.get(i).service.getClassName().contains(className)){
				isRunning = true;
				break;
			}
		}
		Log.i("ServiceUtil-AlarmManager",className+ " isRunning =  "+isRunning);
		return isRunning;
	}
	
	/**
	 * 启动定时轮询服务
	 */
	public static void invokeTimerService(Context context){
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// These PendingIntents are built but never scheduled; only the message service below gets
		// an alarm. FLAG_IMMUTABLE: from API 31 on a PendingIntent without a mutability flag throws.
		Intent irecieve0 = new Intent(context, SynchContactService.class);
		irecieve0.setAction(SYNCH_CONTACT_SERVICE_ACTION);
		try{
			PendingIntent.getService(context, 0, irecieve0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch(Exception e){
		}
		
		Intent irecieve = new Intent(context, GetMsNewsService.class);
		irecieve.setAction(GET_MSNEWS_SERVICE_ACTION);
		try{
			PendingIntent.getService(context, 0, irecieve, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch(Exception e){
		}
		
		Intent irecieve1 = new Intent(context, LogoService.class);
		irecieve1.setAction(LOGO_SERVICE_ACTION);
		try{
			PendingIntent.getService(context, 0, irecieve1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch(Exception e){
		}
		
		Intent irecieve2 = new Intent(context, ReceiveMsgService.class);
		irecieve2.setAction(RECEIVE_MSG_SERVICE_ACTION);
		PendingIntent alarmSender2 = null;
		try{
			// setInexactRepeating below replaces any alarm already set for an equal PendingIntent,
			// so calling this again restarts the cycle rather than adding a second one. RTC_WAKEUP
			// with a start of now fires about at once, then roughly every 300,000 ms (5 × 60 ×
			// 1000), with the system free to batch it.
			alarmSender2 = PendingIntent.getService(context, 0, irecieve2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch(Exception e){
		}
		
		// 只有即时消息服务按轮询方式定时启动
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),
				RECEIVE_MSG_SERVICE_ELAPSED_TIME,alarmSender2);
	}
	
	/**
	 *   删除定时轮询的service
	 */
	public static void cancelTimerService(Context context){
		Log.w("ServiceUtil-AlarmManager","cancelTimerService to start ");
		// Each PendingIntent below is rebuilt to equal one from invokeTimerService. alarm.cancel
		// removes alarms whose intent matches it and does nothing when none is set.
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Intent i2 = new Intent(context, GetMsNewsService.class);
		i2.setAction(GET_MSNEWS_SERVICE_ACTION);
		PendingIntent sender2 = PendingIntent.getService(context, 0, i2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarm.cancel(sender2);
		
		Intent i3 = new Intent(context, LogoService.class);
		i3.setAction(LOGO_SERVICE_ACTION);
		PendingIntent sender3 = PendingIntent.getService(context, 0, i3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarm.cancel(sender3);
		
		Intent i4 = new Intent(context, ReceiveMsgService.class);
		i4.setAction(RECEIVE_MSG_SERVICE_ACTION);
		PendingIntent sender4 = PendingIntent.getService(context, 0, i4, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarm.cancel(sender4);
	}
}
