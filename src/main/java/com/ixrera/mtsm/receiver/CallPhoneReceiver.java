/*
 * Routes phone broadcasts. An outgoing-call broadcast clears the incoming flag, and a
 * "CALLING_IN_SIP" broadcast opens the calling screen with the "phoneNum" extra. Any other action
 * registers the listener with the telephony service, so that a ringing state sets the flag. The
 * flag is state shared between the listener and onReceive.
 */
package com.ixrera.mtsm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixrera.mtsm.mvp.calling.CallingActivity;
import com.ixrera.mtsm.utils.UIUtils;

/**
 * 		拨打电话\接收广播
 *
 */
public class CallPhoneReceiver extends BroadcastReceiver {
	// 电话状态改变监听器
	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃中
				incomingFlag = true;// 标记
				break;
			default:
				break;
			}
		}
	};
	private boolean incomingFlag; // 标记来电

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) { // 播出电话
			incomingFlag = false;
		}else if("CALLING_IN_SIP".equalsIgnoreCase(intent.getAction())){
			startCallingActivity(intent.getStringExtra("phoneNum"));
		} else {
			// 电话的监听
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Each broadcast that reaches this branch calls listen again with the same listener
			// object.
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * 跳转到IP通话界面
	 * @param phone_num
	 */
	private void startCallingActivity(String phone_num){
		Intent intent = new Intent(UIUtils.getContext(), CallingActivity.class);
		intent.putExtra("phoneNum", phone_num);
		// This flag is needed because the activity is started from the application context, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UIUtils.getContext().startActivity(intent);
	}
}
