/*
 * Static wrappers that send the "corpSubnumber" and "corpHntgrp" operations through SoapClient and
 * return the raw response string, which PbxUtil parses as JSON.
 */
package com.ixrera.mts.mobile.pbx;

import com.ixrera.mts.mobile.SoapClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MtsSoapClient {
	public static String subnumbers(int corpid, String sychKey)
			throws ClassCastException, IOException, XmlPullParserException {

		// Passes the corp id and the caller's stored key with no extra parameters.
		return SoapClient.soap2(corpid, "corpSubnumber", null, sychKey);
	}

	public static String hntgrps() throws ClassCastException, IOException,
			XmlPullParserException {
		return SoapClient.soap("corpHntgrp", null);
	}
	
	
}
