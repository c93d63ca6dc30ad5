/*
 * Links the calling screen to its interactor. On each resume it registers a broadcast receiver and
 * asks the interactor for the number, which comes back through onFindPhoneNumFinished to be stored
 * and shown. The stored number lets the receiver close the screen only for the matching call.
 * Hang-up ends the call through Receiver and then closes the screen.
 */
package com.ixrera.mtsm.mvp.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;

import org.obvelia.mtsm.ui.Receiver;

public class CallingPresenterImpl implements CallingPresenter,CallingInteractor.OnFinishedListener{
	

	private CallingView callingView;
	private CallingInteractor callingInteractor;
	private CallingReceiver receiver;
	private String phoneNum;

	public CallingPresenterImpl(CallingView callingView,CallingInteractor callingInteractor){
		this.callingView = callingView;
		this.callingInteractor = callingInteractor;
	}
	
	@Override
	public void onResume() {
		registBroadcastReceice();
		callingInteractor.findPhoneNum(callingView.getActivityIntent(),this);
	}

	@Override
	public void hangup() {
		Receiver.endcall();
		callingView.closeAcivity();
	}

	@Override
	public void onDestroy() {
		callingView = null;
		if (receiver != null){
			UIUtils.getContext().unregisterReceiver(receiver);
		}
		receiver = null;
	}

	@Override
	public void onFindPhoneNumFinished(String phoneNum) {
		// Kept for the receiver. When the intent had no number, this holds the unknown-number
		// text, so only a broadcast carrying that same text would match.
		this.phoneNum = phoneNum;
		callingView.setPhoneNum(phoneNum);
	}

	
	private void registBroadcastReceice(){
		// drop the receiver registered by an earlier onResume
		if (receiver != null){
			UIUtils.getContext().unregisterReceiver(receiver);
		}
	    receiver = new CallingReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("CLOSE_CALL_IN_SIP");
		// Removed only on the next resume or in onDestroy, so the receiver keeps listening while
		// the screen is paused.
		UIUtils.getContext().registerReceiver(receiver, myIntentFilter);
	}
	
	private class CallingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("CLOSE_CALL_IN_SIP".equalsIgnoreCase(intent.getAction())
					&& !StringUtils.isEmpty(phoneNum)
					&& phoneNum.equalsIgnoreCase(intent.getStringExtra("phoneNum"))) {
				callingView.closeAcivity();
			}
		}
	}
	
}
