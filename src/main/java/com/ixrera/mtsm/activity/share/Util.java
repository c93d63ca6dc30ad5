/*
 * Downloads a URL's whole body into a byte array with 10-second connect and read timeouts, reading
 * 8 KB at a time until end of stream and closing the input stream even if a read throws.
 */
package com.ixrera.mtsm.activity.share;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享用的工具
 */
public class Util {

	/**
	 * 下载 url 的内容(如分享的缩略图), 失败时抛出 IOException; 要在子线程调用
	 */
	public static byte[] getHtmlByteArray(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
