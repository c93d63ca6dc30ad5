/*
 * Receives Mi Push callbacks. A tapped notification opens MainActivity in a new task, and an
 * arriving notification has its content read aloud through TalkUtils. A successful registration
 * reports the registration id through DataFromSoap. The pass-through and command-result callbacks
 * only defer to the SDK base class.
 */
package com.ixrera.mtsm.receiver;

import android.content.Context;
import android.content.Intent;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.TalkUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 说明 :小米推送消息的监听.  注意此监听在XML文档中也要配置
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

	//可以处理透传消息(可以在这里做相应的操作)
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		super.onReceivePassThroughMessage(context, message);
	}


	//处理通知
	@Override		
	public void onNotificationMessageClicked(Context context,MiPushMessage miPushMessage) {
		//跳转到相应的 Activity
		Intent intent = new Intent(context, MainActivity.class);
		// This flag is required because startActivity is called from the receiver's context rather
		// than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		super.onNotificationMessageClicked(context, miPushMessage);
	}
	//设备接收到消息
	@Override
	public void onNotificationMessageArrived(Context context,MiPushMessage miPushMessage) {
		TalkUtils.speak(context, miPushMessage.getContent());
		super.onNotificationMessageArrived(context, miPushMessage);
	}

	//命令结果回调
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage arg1) {
		super.onCommandResult(context, arg1);
	}
	

	//注册.订阅等
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
		 String command = miPushCommandMessage.getCommand();
	        List<String> arguments = miPushCommandMessage.getCommandArguments();
	        // The registration id is the first command argument, or null when there are no
	        // arguments.
	        String mRegId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
	  
	        //注册成功后上报注册ID
			if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
				// Only a "register" command with result code 0 reports the id, and a null id is
				// still passed on.
				DataFromSoap dataFromSoap = new DataFromSoap();
				dataFromSoap.setAndroidEx(mRegId, 2);
			}
			
	}
}
