/*
 * Static wrappers that each invoke the SOAP operation of the same name through SoapClient.soap and
 * return its String reply unchanged, with the record flag sent as "1" or "0". No exception is
 * caught here, so transport, parse and cast failures reach the caller.
 */
package com.ixrera.mts.iface;

import com.ixrera.mts.mobile.SoapClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ConfService {
	
	public static String addConfHasCallback(String title,String huiyiids,boolean isRecord,String callbacknumbers)throws ClassCastException,IOException, XmlPullParserException{
		// callbacknumbers goes as one string in the fourth slot, so any list of numbers must
		// already be joined by the caller.
		return SoapClient.soap("addConfHasCallback",new String[] {title,huiyiids,isRecord?"1":"0",callbacknumbers});
	}
	
	public static String addConfHasCallid(String title,String huiyiids,boolean isRecord,int callid)throws ClassCastException,IOException, XmlPullParserException{
		// Only this wrapper builds an Object array, so callid is passed as an int rather than
		// being turned into text like the other arguments.
		return SoapClient.soap("addConfHasCallid",new Object[] {title,huiyiids,isRecord?"1":"0",callid});
	}
	
	public static String addConf(String title,String huiyiids,boolean isRecord)throws ClassCastException,IOException, XmlPullParserException{
		return SoapClient.soap("addConf",new String[] {title,huiyiids,isRecord?"1":"0"});
	}
	
	/**
	 * The restart variants take mid and sendid ahead of the title, and the record flag stays last.
	 */
	public static String restartConf(String mid,String sendid,String title,boolean isRecord)throws ClassCastException,IOException, XmlPullParserException{
		return SoapClient.soap("restartConf",new String[] {mid,sendid,title,isRecord?"1":"0"});
	}
	
	public static String restartConfNotCallLast(String mid,String sendid,String title,boolean isRecord)throws ClassCastException,IOException, XmlPullParserException{
		return SoapClient.soap("restartConfNotCallLast",new String[] {mid,sendid,title,isRecord?"1":"0"});
	}
	
	public static String addConfNotCallLast(String title,String huiyiids,boolean isRecord)throws ClassCastException,IOException, XmlPullParserException{
		return SoapClient.soap("addConfNotCallLast",new String[] {title,huiyiids,isRecord?"1":"0"});
	}
}
