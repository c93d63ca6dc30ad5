/*
 * Turns app broadcasts into notifications, speech and screens. "new_ordermsg" clears all of the
 * app's notifications, posts one with the message text and speaks that text. "new_ordermsg_cancel"
 * only clears the notifications, and "egt_newcorpguest" opens the add-member screen with the "pid"
 * extra. The message text is kept in a field, so it carries over between broadcasts handled by the
 * same receiver instance. show uses the manager that onReceive stores first.
 */
package com.ixrera.mtsm.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.pop.AddMemberMoreInformation;
import com.ixrera.mtsm.utils.TalkUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 新消息的广播接收者
 */
public class NewMsgNotificationReceiver extends BroadcastReceiver {
	private NotificationManager manager;
	private Notification notification;

	@Override
	public void onReceive(Context context, Intent intent) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String action = intent.getAction();
		if (action.equals("new_ordermsg")) {
			String content = intent.getStringExtra("content");
			// A missing or empty "content" extra keeps the previous text, which starts as the
			// default message.
			if(content != null && !content.isEmpty()){
				this.content = content;
			}
			
			//先取消
			cancel();
			//显示
			show(context);
			//语音也播出来
			TalkUtils.speak(context, this.content);
		} else if(action.equals("new_ordermsg_cancel")){
			//取消
			cancel();
		}else if(action.equals("egt_newcorpguest")){
			// pid falls back to -1 when the extra is absent.
			int pid = intent.getIntExtra("pid", -1);
			Intent i = new Intent(context, AddMemberMoreInformation.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("pid", pid);
			context.startActivity(i);
		}

	}
	/** 通知内容默认的 **/
	private String content = "您有新消息";


	/**
	 *  弹出通知
	 * @param context
	 */
	private void show(Context context) {
		// 点击通知栏的跳转到 mainActivity
		Intent mainIntent = new Intent(UIUtils.getContext(), MainActivity.class);
		// FLAG_IMMUTABLE: from API 31 on a PendingIntent without a mutability flag throws
		PendingIntent pendingIntent = PendingIntent.getActivity(
				UIUtils.getContext(), 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

		// 获得 通知是否震动和声音
		boolean notifyVoice = MtsmApplication.getInstance().getSpUtil()
				.getNotifyVoice();
		// The voice setting chooses both the builder defaults and the channel id passed to
		// UIUtils.onChannel below.
		if (notifyVoice) {
			// 带声音
			notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.login_logo).setTicker("星河通")
					.setContentTitle("星河通").setContentText(content)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentIntent(pendingIntent).build();
		} else {
			// NotificationCompat：兼容处理通知的类
			// 不带声音
			notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.login_logo).setTicker("星河通")
					.setContentTitle("星河通").setContentText(content)
					.setDefaults(16)
					.setContentIntent(pendingIntent).build();
		}
		// The notification returned here, not the one just built, is the one that gets flagged and
		// posted.
		notification = UIUtils.onChannel(context, manager, notification,
				notifyVoice ? "new_msg_voice" : "new_msg_silent", "星河通",
				NotificationManager.IMPORTANCE_DEFAULT, notifyVoice);
		// Plain assignment replaces any flags the builder set and leaves only auto-cancel, so
		// tapping the notification dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The fixed id 1 means a new message replaces the earlier notification instead of adding
		// another.
		manager.notify(1, notification);
	}
	
	/**
	 * 取消通知
	 */
	private void cancel(){
		if(manager == null){
			manager = (NotificationManager) UIUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		manager.cancelAll();
	}

}
