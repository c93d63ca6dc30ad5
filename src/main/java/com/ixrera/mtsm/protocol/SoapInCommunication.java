/*
 * Carries out voice-file upload and SMS or voice broadcast calls on the MTS service through the
 * inherited SOAP helpers. Each method sets the inherited getWayName, signs the request with MD5 of
 * the fixed password plus a fresh random string, adds the call's fields and sends it; since
 * getWayName is shared instance state, calls on one instance must not overlap. The upload methods
 * use the MtsService2 endpoint and read the reply with Gson, while the broadcast methods use
 * MtsService and read it with JSONObject. Every exception is swallowed and shows only as false or
 * -1.
 */
package com.ixrera.mtsm.protocol;

import com.ixrera.mts.mobile.SoapClient;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.util.MD5;
import com.google.gson.Gson;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 调用SOAP中的方法
 * 
 */
public class SoapInCommunication extends BaseDataFromSoap implements
		CallInSetting,  BroadcastProtocol{
	/**
	 * Hides the inherited PASSWORD field, so the methods here sign with this value instead of the
	 * one read from preferences.
	 */
	private final String PASSWORD = "YOUR_MTS_PASSWORD";
	
	/**
	 * 上传语音文件
	 * voiceFileContent  语音广播数据流  二进制数组转ＢＡＳＥ64　之后得到的字符串
	 * 
	 * **/
	public boolean updIvrFile(int id,String voiceFileContent) {
		boolean result=false;
		try {
			getWayName = "updIvrFile";
			String  random = SoapClient.randomInMtsm();
			// One MD5 round over the password followed by the random string, unlike the double
			// hash in initHashmap.
			String  psw = PASSWORD + random;
		 
			MD5 mtsMd51 = new MD5(psw);
			psw = mtsMd51.compute();

			LinkedHashMap<String, Object> um = new LinkedHashMap<String, Object>();
			// corpid is sent as an int here but as a String in the broadcast methods; a
			// non-numeric stored value throws and the method returns false.
			int corpId = Integer.parseInt(sp.getMtsCorpId()) ;
			um.put("corpid", corpId);
			um.put("pwd", psw);
			um.put("random", random);

			um.put("voiceid", id);
			um.put("voiceFileContent", voiceFileContent);
			String response = getDataFromMtsmService2(um);
			Gson gson=new Gson();
			// A SOAP fault gives a null response, Gson returns null for it, and reading obj.result
			// then throws, so the method returns false.
			OnlyResult obj=gson.fromJson(response, OnlyResult.class);
			boolean results=false;
			// Only result 0 counts as success.
			if(obj.result==0){
				 results=true;
			}
			return results;
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * 通过内容上传语音文件
	 * 
	 * **/
	public boolean updIvrContent(int id,String content) {
		boolean result=false;
		try {
			getWayName = "updIvrContent";
			String  random = SoapClient.randomInMtsm();
			String  psw = PASSWORD + random;
		 
			MD5 mtsMd51 = new MD5(psw);
			psw = mtsMd51.compute();

			LinkedHashMap<String, Object> um = new LinkedHashMap<String, Object>();
			int corpId = Integer.parseInt(sp.getMtsCorpId()) ;
			um.put("corpid", corpId);
			um.put("pwd", psw);
			um.put("random", random);

			um.put("voiceid", id);
			// The text goes under voiceContent, not voiceFileContent as in updIvrFile.
			um.put("voiceContent", content);
			String response = getDataFromMtsmService2(um);
			Gson gson=new Gson();
			OnlyResult obj=gson.fromJson(response, OnlyResult.class);
			boolean results=false;
			if(obj.result==0){
				 results=true;
			}
			return results;
		} catch (Exception e) {
			
		}
		return result;
	}

	
	
	/**
	 * 语音和短信广播
	 * 返回数组，分别为：mid, sms_grpid, tts_grpid
	 * 
	 * **/
	public int[] addTtsAndSms(String smid,String ctime,String content,String hm) {
		// -1 marks each value not received; they stay -1 on a nonzero result or any exception.
		int result=-1;
		int sms_grpid=-1;
		int tts_grpid=-1;
		int mid=-1;
		try {
			getWayName = "addTtsAndSms";
			String  random = SoapClient.randomInMtsm();
			String  psw = PASSWORD + random;
		 
			MD5 mtsMd51 = new MD5(psw);
			psw = mtsMd51.compute();

			LinkedHashMap<String, Object> um = new LinkedHashMap<String, Object>();
			String corpId = sp.getMtsCorpId();
			um.put("corpid", corpId);
			um.put("userid", sp.getUserId());
			um.put("pwd", psw);
			um.put("random", random);

			um.put("smid", smid);
			um.put("ctime", ctime);
			um.put("content", content);
			um.put("hm", hm);
			 String jsonString = getDataFromMtsmService(um);
			JSONObject jsonObject=new JSONObject(jsonString);
			 // The ids are read in the order sms_grpid, tts_grpid, mid, so if result is 0 but
			 // tts_grpid is missing, the array comes back as {-1, sms_grpid, -1}.
			 result=jsonObject.getInt("result");
			if(result==0){
				sms_grpid=jsonObject.getInt("sms_grpid");
				tts_grpid=jsonObject.getInt("tts_grpid");
				mid=jsonObject.getInt("mid");
			}
		} catch (Exception e) {
			
		}
		// The order mid, sms_grpid, tts_grpid matches the interface contract.
		int[] id_result={mid,sms_grpid,tts_grpid};
		return id_result;
	}

	// 语音广播中短信广播
	public int[] sendSms(String smid,String ctime,String content,String hm){
		// Same signing and reply handling as addTtsAndSms, but the reply carries a single grpid.
		int result=-1;
		int grpid=-1;
		int mid=-1;
		try {
			getWayName = "sendSms";
			String  random = SoapClient.randomInMtsm();
			String  psw = PASSWORD + random;
		 
			MD5 mtsMd51 = new MD5(psw);
			psw = mtsMd51.compute();

			LinkedHashMap<String, Object> um = new LinkedHashMap<String, Object>();
			String corpId = sp.getMtsCorpId();
			um.put("corpid", corpId);
			um.put("userid", sp.getUserId());
			um.put("pwd", psw);
			um.put("random", random);

			um.put("smid", smid);
			um.put("ctime", ctime);
			um.put("content", content);
			um.put("hm", hm);
			 String jsonString = getDataFromMtsmService(um);
			JSONObject jsonObject=new JSONObject(jsonString);
			 result=jsonObject.getInt("result");
			if(result==0){
				grpid=jsonObject.getInt("grpid");
				mid=jsonObject.getInt("mid");
			}
		} catch (Exception e) {
			
		}
		// Two elements only: mid, then grpid.
		int[] id_result={mid,grpid};
		return id_result;
	}
	
	

}
