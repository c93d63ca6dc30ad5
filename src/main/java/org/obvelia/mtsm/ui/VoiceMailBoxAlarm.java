/*
 * Broadcast receiver that, on each alarm, checks the current weekday and minute against the
 * voice-mailbox settings and prints the action of each setting that matches. The settings are
 * loaded once from the DAO into a static field on MtsmApplication, and later broadcasts reuse that
 * list.
 */
package org.obvelia.mtsm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrera.mts.mobile.persistence.dao.VoiceMailBoxSettingDao;
import com.ixrera.mts.mobile.persistence.model.VoiceMailBoxSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 语音信箱 设置 **/
public class VoiceMailBoxAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("deal voice MailBox setting");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		String nowTime = df.format(new Date());
		// Because the value runs from 1 to 7, day masks use bits 1 to 7 and bit 0 is never tested.
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);//1-7 (1 Sunday)
		VoiceMailBoxSettingDao dao = new VoiceMailBoxSettingDao();

		if (MtsmApplication.voiceMailBoxSettings == null) {
			MtsmApplication.voiceMailBoxSettings = dao.getList();
		}

		if (MtsmApplication.voiceMailBoxSettings != null) {
			for (VoiceMailBoxSetting setting : MtsmApplication.voiceMailBoxSettings) {
				// Shift binds tighter than &, so this tests bit day_of_week of the mask; on Monday
				// (2) it checks getDay() & 4.
				if ((setting.getDay() & 1 << day_of_week) != 0) {
					// This is an exact "HH:mm" match, such as "07:30", so a setting matches only
					// while the receiver runs within that minute.
					if(nowTime.equals(setting.getTime())){
						System.out.println("send request to set voice MailBox "+ setting.getAct());
					}	
				}
			}
		} else {
			return;
		}

	}
	
	

}
