/*
 * Fetches the current user's information by sending "getUserInfo" through SoapClient.soap with a
 * null argument array, and returns the string unchanged.
 */
package com.ixrera.mts.iface;

import com.ixrera.mts.mobile.SoapClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class UserService {
	/**
	 * 获取当前用户信息
	 * @throws ClassCastException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String userInfo() throws ClassCastException, IOException, XmlPullParserException 
	{
		return SoapClient.soap("getUserInfo",null);
	}

}
