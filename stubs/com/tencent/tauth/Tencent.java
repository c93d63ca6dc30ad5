/*
 * Stand-in for the QQ open SDK (a share/sign-in service, not rebuilt). There is no QQ client
 * here: a share does not happen, and a given listener is told so through onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

	/**
	 * appId and context are ignored here.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		noClient(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		noClient(listener);
	}

	private void noClient(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-1, "QQ未安装", null));
		}
	}
}
