/*
 * Reads the installed app's own versionCode and versionName from PackageManager. It returns -1 or
 * an empty string when the lookup fails.
 */
package com.ixrera.mtsm2.mobile.version;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本地安装的版本号和版本名称
 */
public class VersionUtil {

	public static int getVerCode(Context context) {
		try {
			// Flag 0 asks for no optional package data; only the version fields are used.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
