package com.ixrera.mtsm.protocol;

/**
 * 广播相关接口
 *
 */
public interface BroadcastProtocol {
	/**
	 * 短信广播
	 * 返回数组，分别为：mid, grpid
	 **/
	int[] sendSms(String smid,String ctime, String content, String hm) ;

	/**
	 * 语音和短信广播
	 * 返回数组，分别为：mid, sms_grpid, tts_grpid
	 **/
	int[] addTtsAndSms(String smid,String ctime, String content, String hm);
}
