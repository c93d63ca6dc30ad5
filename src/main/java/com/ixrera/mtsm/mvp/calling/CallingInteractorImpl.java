/*
 * Reads the phoneNum extra and passes it to the listener synchronously. When the extra is missing
 * or empty, the listener gets the unknown-number string resource instead, so it is called once
 * either way.
 */
package com.ixrera.mtsm.mvp.calling;

import android.content.Intent;

import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

public class CallingInteractorImpl implements CallingInteractor {

	@Override
	public void findPhoneNum(Intent intent,CallingInteractor.OnFinishedListener onFinishedListener) {
		 String phoneNum = intent.getStringExtra("phoneNum");
		 if (!StringUtils.isEmpty(phoneNum)){
			 onFinishedListener.onFindPhoneNumFinished(phoneNum);
		 } else {
			 onFinishedListener.onFindPhoneNumFinished(UIUtils.getString(R.string.unknow_phoneNum));
		 }
	}

}
