/*
 * Builds the four label/content rows of the call-details list, in the fixed order number, time,
 * duration, fee, each as a map with keys "title" and "content" that PlayAudioView's adapter reads.
 */
package com.ixrera.mtsm.mvp.playaudio;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayAudioManager implements PlayAudioContract.Manager {

	@Override
	public ArrayList<HashMap<String, String>> getListData(String phone,
			double fee, String time, int duration) {
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> numberMap = new HashMap<String, String>();
		numberMap.put("title", "对方号码");
		numberMap.put("content", phone);
		listData.add(numberMap);
		HashMap<String, String> timeMap = new HashMap<String, String>();
		timeMap.put("title", "通话时间");
		timeMap.put("content", time);
		listData.add(timeMap);
		HashMap<String, String> durationMap = new HashMap<String, String>();
		durationMap.put("title", "通话时长");
		// Duration is shown in seconds with the unit appended; for example, 45 becomes "45秒".
		durationMap.put("content", duration + "秒");
		listData.add(durationMap);
		HashMap<String, String> feeMap = new HashMap<String, String>();
		feeMap.put("title", "通话计费");
		// The fee is concatenated as a Java double, so 2 becomes "2.0元" and 0.35 becomes "0.35元".
		feeMap.put("content", fee + "元");
		listData.add(feeMap);
		return listData;
	}
}
