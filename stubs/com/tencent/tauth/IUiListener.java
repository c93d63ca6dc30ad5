/*
 * Stand-in for the QQ open SDK (a share/sign-in service, not rebuilt): the result listener.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
