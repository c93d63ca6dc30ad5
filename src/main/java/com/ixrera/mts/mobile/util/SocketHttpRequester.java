/*
 * Performs HTTP uploads and downloads over HttpURLConnection. post writes a multipart/form-data
 * body by hand: one part per text parameter, then the optional file part, then the closing
 * boundary. It sends the body in chunks and returns true only for status 200. get appends the
 * parameters as a query and saves a 200 reply to a file, throwing otherwise. Both methods share
 * copy and the timeouts.
 */
package com.ixrera.mts.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP上传(multipart/form-data)和下载
 */
public class SocketHttpRequester {

	/**
	 * Each part opens with "--" plus this text, and the body ends with "--" plus this text plus
	 * "--".
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 上传文件和表单参数, 服务器返回200时为true
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// A chunk length of 0 selects the default chunk size, so the body's total length need
			// not be known before writing.
			conn.setChunkedStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (file != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
						.append("\"; filename=\"").append(file.getFilename()).append("\"\r\n");
				sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.getFile());
				copy(in, out);
				in.close();
				// This CRLF ends the file's bytes before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// The reply body is drained and discarded (copy with a null target), also for 4xx and
			// 5xx statuses; getErrorStream may return null, hence the check.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				copy(in, null);
				in.close();
			}
			// Any other status, including other 2xx codes, yields false rather than an exception.
			return code == 200;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 只上传一个文件
	 */
	public static boolean upLoadOneFile(String path, FormFile file) throws Exception {
		return post(path, null, file);
	}

	/**
	 * GET下载, 参数拼接到地址后, 内容保存到savePath; 服务器未返回200时抛出IOException
	 */
	public static void get(String path, Map<String, String> params, String savePath) throws Exception {
		StringBuilder url = new StringBuilder(path);
		if (params != null && !params.isEmpty()) {
			// A path that already has a query gets '&' before the first parameter: "a?x=1" with
			// {y:"b c"} becomes "a?x=1&y=b+c".
			char sep = path.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append(sep).append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				sep = '&';
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != 200) {
				// On a non-200 status the method throws before savePath is opened, so nothing is
				// written there.
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(savePath));
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Reads until end of stream; with a null out the bytes are only consumed.
		while ((n = in.read(buf)) > 0) {
			if (out != null) {
				out.write(buf, 0, n);
			}
		}
	}
}
