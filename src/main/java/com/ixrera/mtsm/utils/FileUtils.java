/*
 * Reads a whole file into memory and returns it as a single Base64 line with no line breaks.
 */
package com.ixrera.mtsm.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 把文件内容编码成 Base64 字符串(不换行), 读文件出错时抛出异常
	 */
	public static String encodeBase64File(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads in 8 KB chunks until read returns -1; n is how many bytes each read actually
			// filled.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			// Closes the stream whether reading succeeds or throws.
			in.close();
		}
	}
}
