/*
 * Thin static wrappers that name a SOAP operation and pass its arguments to SoapClient, returning
 * the reply string unchanged. Operations without arguments pass null instead of an empty array.
 */
package com.ixrera.mts.mobile.contacts;

import com.ixrera.mts.mobile.SoapClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MtsSoapClient {
	public static String modifyPwd(String npwd) throws ClassCastException, IOException, XmlPullParserException {
		return SoapClient.soap("modifyMM", new String[] { npwd });
	}

	public static String matchPhone(String phone) throws ClassCastException, IOException, XmlPullParserException {
		return SoapClient.soap("matchPhone", new String[] { phone });
	}
	
	public static String corpContacts() throws Exception {
			return SoapClient.soap("getCorpContacts", null);
	}
	
	/**
	 * Goes through soap2 with the corp id and sychKey, unlike the no-argument overload, which uses
	 * soap with no extra parameters.
	 */
	public static String corpContacts(int corpid,String sychKey) throws Exception {
		return SoapClient.soap2(corpid,"getCorpContacts", null,sychKey);
	}

	public static String userGroup() throws ClassCastException, IOException, XmlPullParserException {
		return SoapClient.soap("getGroup", null);
	}

	public static String addGroup(String name) throws ClassCastException, IOException, XmlPullParserException {
		return SoapClient.soap("addGroup", new String[] { name });
	}

}
