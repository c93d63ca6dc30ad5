/*
 * Reads a whole stream as text in the platform default charset and closes it through the reader.
 */
package com.ixrera.mtsm.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {
	
	
	
	/**
	 * 转换流为字符串
	 * 
	 * @throws IOException
	 */
	public static String stream2String(InputStream inputstream)
			throws IOException {

		BufferedReader bf = new BufferedReader(new InputStreamReader(
				inputstream));
		StringBuilder sb = new StringBuilder();
		String lineTxt = "";
		// readLine drops line terminators, so "a\nb" comes back as "ab".
		while ((lineTxt = bf.readLine()) != null) {
			sb.append(lineTxt);
		}
		bf.close();
		return sb.toString();
	}
	
}
