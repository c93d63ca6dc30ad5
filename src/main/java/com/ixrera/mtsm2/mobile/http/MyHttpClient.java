/*
 * Sends one blocking GET to the app server for relay status. The URL is built from the saved
 * server IP, a port derived from the corp id, and the corp and user ids, all read from shared
 * preferences. Because the request blocks, it has to run off the Android UI thread.
 */
package com.ixrera.mtsm2.mobile.http;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * HTTP请求应用服务器
 */
public class MyHttpClient {

	/**
	 * 中继状态: 应用服务器返回的JSON数组
	 * [{p1 公司id, p2 序号, p3 中继号码, p4 状态(0-3), p5, p6}], 请求失败时为null
	 */
	public static String getRelayStatus() {
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		String path = "http://" + sp.getserverIp() + ":" + Tools.casePort(sp.getCorpId())
				+ "/appservice/relayAction!relayStatus.action?corpid=" + sp.getCorpId() + "&userid=" + sp.getUserId();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			// Five-second limits for connecting and for each read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200 returns null, the same result as a network error.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
