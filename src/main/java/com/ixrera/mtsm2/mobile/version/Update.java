/*
 * Downloads an installer package into a fixed file while a custom notification shows progress in
 * steps of at least five percent. After a complete download, and only while setupContinue is true
 * and the archive's signatures equal the installed app's, it resets stored login preferences and
 * opens the system installer on the file. initNotification must run before the read loop, which
 * updates its notification; any exception cancels that notification, deletes the file and shows a
 * failure toast.
 */
package com.ixrera.mtsm2.mobile.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.obvelia.mtsm.ui.MtsmApplication;

public class Update extends AsyncTask<String, Object, Void> {
	/**
	 * Download target, read again by the signature check and by the install intent.
	 */
	String path = Tools.programFolder() + "mtsm2.apk";
	
	Context context;
    private NotificationManager notificationManager;  
    private Notification notification;  
    private RemoteViews remoteViews;  
    /**
     * One id is used for posting, updating and cancelling, so each notify replaces the same
     * notification.
     */
    private int notificationId = 1024;  
    /**
     * Last percentage shown; the notification is refreshed only after progress moves five or more
     * points past it.
     */
    private int download_precent = 0;
    /**
     * Cleared by the activity's cancel listener so that a finished download does not open the
     * installer.
     */
    public boolean setupContinue = true;

    
    Update(ProgressDialog pDialog, Context context) {
       this.context = context;
    }

    public void Down_Ok(){		//下载结束
    	// If either check fails, the downloaded file stays in place and nothing is shown.
    	if (setupContinue && isSignedLikeInstalledApp()) {
    		clearSP();
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		// NEW_TASK lets the installer start even if the calling activity has already finished.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");

    		context.startActivity(intent);
    	}
    }
    
    private boolean isSignedLikeInstalledApp() {
    	try {
    		PackageManager pm = context.getPackageManager();
    		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
    		PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		if (archive == null || archive.signatures == null || archive.signatures.length == 0
    				|| installed.signatures == null) {
    			return false;
    		}
    		// Arrays.equals compares element by element with Signature.equals, so both the count
    		// and the order of signatures must match.
    		return Arrays.equals(archive.signatures, installed.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		return false;
    	}
    }
    
    private void clearSP(){
    	SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		mSpUtil.setreloadapp(false);
		mSpUtil.setAutoLogin(false);
		mSpUtil.setUserId("");
    }
    
    protected Void doInBackground(String... sUrl) {
        try {
        	UIUtils.makeToakt("开始下载");
        	initNotification();
            URL url = new URL(sUrl[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // This is -1 when the server sends no length; then every percentage is negative and
            // the notification never advances, while a length of 0 throws ArithmeticException and
            // ends in the failure branch.
            int fileLength = connection.getContentLength();
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(path);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: a 102400-byte file read in 1024-byte chunks gains one percent per
                // chunk, so the notification changes at 5, 10, 15 and so on.
                int precent = (int)((total*100)/fileLength);
                if (precent - download_precent>=5){
                	download_precent = precent;
	                remoteViews.setTextViewText(R.id.bar_text, "已下载" + download_precent + "%");//notification中底部文本
			        remoteViews.setProgressBar(R.id.bar, 100, download_precent, false);//notification中进度条  
			        notification.contentView = remoteViews;
			        notificationManager.notify(notificationId, notification);  
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            notificationManager.cancel(notificationId);//安装前取消掉通知
            Down_Ok();
        } catch (Exception ex) {  
        	ex.printStackTrace();
        	// The exception may come before initNotification has set the manager.
        	if (notificationManager != null) {
        		notificationManager.cancel(notificationId);
        	}
        	new File(path).delete();
        	UIUtils.makeToakt("下载失败");
        } 
        return null;
    }
    
    private void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_update_processbar);//自定义Notification样式
		notification.contentView = remoteViews;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = UIUtils.getString(R.string.app_name) + "更新";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;        //设置闪光
		// The notification returned by onChannel replaces the one built above and is the one later
		// progress updates modify.
		notification = UIUtils.onChannel(context, notificationManager, notification, "update",
				UIUtils.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW, true);
		notificationManager.notify(notificationId, notification);  
	}
}
