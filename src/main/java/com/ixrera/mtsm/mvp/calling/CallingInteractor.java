/*
 * Contract for reading the call's phone number from an intent and handing it back through a
 * callback.
 */
package com.ixrera.mtsm.mvp.calling;

import android.content.Intent;

public interface CallingInteractor {

	public interface OnFinishedListener {
		public void onFindPhoneNumFinished(String phoneNum);
	}

	public void findPhoneNum(Intent intent, CallingInteractor.OnFinishedListener onFinishedListener);

}
