package com.ixrera.mts.iface;

import com.ixrera.mts.mobile.SoapClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Static wrappers for timer-call operations over SoapClient, returning the raw response string.
 */
public class TimerCallService {
	/**
	 * 查询所有定时任务
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String listTimerCallM() throws ClassCastException, IOException, XmlPullParserException 
	{
		// Passes null rather than an empty array for no arguments.
		return SoapClient.soap("listTimerCallM",null);
	}
	
	/**
	 * 新增一个定时任务
	 * @param mid
	 * @param ctime : 执行时间
	 * @param tts : TTS语音内容
	 * @param hm : 播放号码
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String AddTimerCall(String mid, String ctime, String tts, String hm) throws ClassCastException, IOException, XmlPullParserException
	{
		// Only AddTimerCall goes through soapInMtsm. The other methods here use soap.
		return SoapClient.soapInMtsm("AddTimerCall",new String[]{mid,ctime,tts,hm});
	}
	
	
	/**
	 * 展示定时呼叫
	 * @param tid 定时呼叫id
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String listTimerCallD(String tid) throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("listTimerCallD",new String[]{tid});
	}
	
	/**
	 * 删除定时任务
	 * @param tcid
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String delTimerCall(String tcid) throws ClassCastException, IOException, XmlPullParserException 
	{
		// The Java name is delTimerCall, but the remote operation is "delMBTimerCall".
		return SoapClient.soap("delMBTimerCall",new String[]{tcid});
	}
	
	
}
