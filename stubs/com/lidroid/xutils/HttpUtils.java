/*
 * Replacement for the xUtils HTTP helper (no registry serves it), with the members the app calls:
 * a GET that hands the body on as text, and file downloads. The work runs on a background thread
 * with HttpURLConnection; the callback runs on the main looper, since callers touch the UI there.
 * A reply outside 2xx, or an I/O error, reaches onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	/**
	 * This stub calls only onSuccess or onFailure and returns nothing. xUtils also calls onStart
	 * and onLoading, and returns a handler that can cancel the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method.name());
					InputStream in = body(conn);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(in, body);
					in.close();
					success(callBack, new String(body.toByteArray(), "UTF-8"));
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		download(url, target, autoResume, false, callBack);
	}

	/**
	 * autoResume: a partly written target is continued with a Range request (when the server
	 * answers 206); autoRename: the file takes the name the server gives in Content-Disposition.
	 */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					HttpURLConnection conn = open(url);
					long have = autoResume && file.exists() ? file.length() : 0;
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					InputStream in = body(conn);
					OutputStream out = new FileOutputStream(file, conn.getResponseCode() == 206);
					copy(in, out);
					out.close();
					in.close();
					String disposition = conn.getHeaderField("Content-Disposition");
					if (autoRename && disposition != null && disposition.contains("filename=")) {
						String name = new File(disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim()).getName();
						File renamed = new File(file.getParentFile(), name);
						if (!name.isEmpty() && file.renameTo(renamed)) {
							file = renamed;
						}
					}
					success(callBack, file);
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static InputStream body(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException(code, code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}

	private static <T> void success(final RequestCallBack<T> callBack, final T result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private static void failure(final RequestCallBack<?> callBack, Exception e) {
		int code = 0;
		if (e instanceof HttpException) {
			code = ((HttpException) e).getExceptionCode();
		}
		final HttpException error = new HttpException(code, String.valueOf(e.getMessage()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
