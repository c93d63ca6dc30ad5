/*
 * Registers the MiPush client only when the code runs in the app's main process, that is, the
 * process whose name equals the package name.
 */
package com.ixrera.mtsm.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushUtils {
	public static final String MI_APP_ID = "YOUR_MI_APP_ID";
	public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

	public static void openOtherPush() {
		if (shouldInit()) {
			MiPushClient.registerPush(UIUtils.getContext(), MI_APP_ID, MI_APP_KEY);
		}
	}

	/**
	 * Finds this process by pid among the running processes and checks its name; if no entry
	 * matches, registration is skipped.
	 */
	private static boolean shouldInit() {
		Context context = UIUtils.getContext();
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

}
