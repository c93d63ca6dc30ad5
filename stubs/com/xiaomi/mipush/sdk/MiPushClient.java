/*
 * Stand-in for the Xiaomi push SDK (a push service, not rebuilt): only the members the app calls.
 * There is no push server here, so registering does nothing and no message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}
}
