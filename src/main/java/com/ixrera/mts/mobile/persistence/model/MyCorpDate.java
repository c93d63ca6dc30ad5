/*
 * Holds one corporation login record: corporation id and name, user id, password, a logged-in
 * flag, and the mtsid, server IP and web port. The JSON constructor fills only the first five,
 * from upper-case keys; the rest come through setters. Accessors use a lower-case letter after get
 * and set, and getId returns null.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCorpDate extends AbstractBaseModel {
	private static final long serialVersionUID = 1L;

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {		
	}

	String corpId;
	String userId;
	String passwd;
	String corpName;
	String mtsid;
	String serverIP;
	int isLogined;
	int webPort;
	
	public MyCorpDate()
	{
		
	}
	
	/**
	 * Reads the keys CORPID, USERID, PASSWD, CROPNAME and ISLOGINED exactly as spelled, and any
	 * missing key throws JSONException. mtsid, serverIP and webPort stay null or 0.
	 */
	public MyCorpDate(JSONObject jsonObj) throws JSONException {
		corpId = jsonObj.getString("CORPID");
		userId = jsonObj.getString("USERID");
		passwd = jsonObj.getString("PASSWD");
		corpName = jsonObj.getString("CROPNAME");
		isLogined =jsonObj.getInt("ISLOGINED");
	}
	
	public void setcorpId(String idstr){
		corpId=idstr;
	}
	
	public String getcorpId(){
		return corpId;
	}

	public void setuserId(String str){
		userId=str;
	}
	
	public String getuserId(){
		return userId;
	}
	
	public void setpasswd(String str){
		passwd=str;
	}
	
	public String getpasswd(){
		return passwd;
	}

	public void setcorpName(String str){
		corpName=str;
	}
	
	public String getcorpName(){
		return corpName;
	}
	
	public void setisLogined(int islog){
		isLogined=islog;
	}
	
	public int getisLogined(){
		return isLogined;
	}

	public void setmtsid(String str){
		mtsid=str;
	}
	
	public String getmtsid(){
		return mtsid;
	}
	
	public void setserverIP(String str){
		serverIP=str;
	}
	
	public String getserverIP(){
		return serverIP;
	}

	public void setwebPort(int port){
		webPort=port;
	}
	
	public int getwebPort(){
		return webPort;
	}
}
