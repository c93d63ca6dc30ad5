/*
 * Fetches version.xml from an update base URL built from the stored server IP and a port that
 * Tools.casePort derives from the stored corp id. getVersionList parses a list of release entries
 * and returns null on any failure, while getNewVersion parses the current code, name and file and
 * lets exceptions reach its caller. Both use a five-second connect timeout and return null unless
 * the response code is 200.
 */
package com.ixrera.mtsm2.mobile.version;

import android.util.Xml;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.util.SharePreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.xmlpull.v1.XmlPullParser;

public class VersionHttp {
	public static String serverVersionHost() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String ipAddress = mSpUtil.getserverIp();
		String corpid = mSpUtil.getCorpId();
		return "http://" + ipAddress + ":" + Tools.casePort(corpid) + "/appservice/update/";
	}
	
	public static List<Version> getVersionList(){
		List<Version> versions=null;
		// The current time in the query makes every request URL distinct, so caches do not return
		// an older file.
		String path = VersionHttp.serverVersionHost() + "version.xml?t="+System.currentTimeMillis();
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Any other status leaves versions null, the same result as a caught exception.
			if (conn.getResponseCode() == 200) {
				InputStream iStream = conn.getInputStream();
				versions = ParseXML(iStream);
			}
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return versions;
		
	}
	
	
	public static Version getNewVersion() throws Exception {
		Version mVersion=null;
		String path = VersionHttp.serverVersionHost() + "version.xml?t="+System.currentTimeMillis();
		URL url;
		url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		
		if (conn.getResponseCode() == 200) {
			InputStream iStream = conn.getInputStream();
			mVersion = ParseXML2(iStream);
		}
		
		return mVersion;
		
	}
	
	private static List<Version> ParseXML(InputStream iStream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(iStream, "UTF-8");
		
		int event = parser.getEventType();
		Version mVersion = null;
		List<Version> listVersion = new ArrayList<Version>();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// A Version is added to the list only when its content tag is read, so an entry
				// without content is dropped; a version element holding code 12, a name, a date
				// and content yields one entry.
				if ("version".equals(parser.getName())) {
					mVersion = new Version();
				} else if ("code".equals(parser.getName())) {
					mVersion.setVersionCode(Integer.parseInt(parser.nextText()));
				} else if ("name".equals(parser.getName())) {
					mVersion.setVersionName(parser.nextText());
				} else if ("date".equals(parser.getName())) {
					mVersion.setVersionDate(parser.nextText());
				} else if ("content".equals(parser.getName())) {
					mVersion.setVersionContent(parser.nextText());
					listVersion.add(mVersion);
				}
				break;
			default:
				break;
			}
			
			event = parser.next();
			
			
		}
		
		return listVersion;
	}
	
	
	private static Version ParseXML2(InputStream iStream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(iStream, "UTF-8");
		
		int event = parser.getEventType();
		Version mVersion = null;
		
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				// currentCode creates the Version, so it must come before currentName and file; a
				// later currentCode starts a new object and drops the earlier values.
				if ("currentCode".equals(parser.getName())) {
					mVersion = new Version();
					mVersion.setVersionCode(Integer.parseInt(parser.nextText()));
				} else if ("currentName".equals(parser.getName())) {
					mVersion.setVersionName(parser.nextText());
				} else if ("file".equals(parser.getName())) {
					mVersion.setVersionFile(parser.nextText());
				}
				break;
			default:
				break;
			}
			
			event = parser.next();
			
			
		}
		// Null when the document has no currentCode tag.
		return mVersion;
	}

}
