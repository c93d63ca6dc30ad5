package com.ixrera.mtsm.protocol;

/**
 * 设置语音播报相关接口
 * 
 * 
 */
public interface CallInSetting {
	/**
	 * 上传语音文件
	 * voiceFileContent  语音广播数据流  二进制数组转ＢＡＳＥ64　之后得到的字符串
	 * 
	 * **/
	public	boolean updIvrFile(int id, String voiceFileContent);
	/**
	 * 通过内容上传语音文件
	 * 
	 * **/
	public boolean updIvrContent(int id,String content);
}
