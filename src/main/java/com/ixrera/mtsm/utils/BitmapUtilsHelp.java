/*
 * Lazily builds one process-wide xUtils HttpUtils and one BitmapUtils and hands out the same
 * instances afterwards; both getters are synchronized, so concurrent first calls still create only
 * one of each.
 */
package com.ixrera.mtsm.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

/**
 * One shared xUtils HTTP helper and bitmap loader for the whole app.
 */
public class BitmapUtilsHelp {

	private static HttpUtils httpUtils;
	private static BitmapUtils bitmapUtils;

	public static synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// Keeps the application context rather than the caller's, since the instance outlives
			// any one screen; the context passed on later calls is ignored.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
