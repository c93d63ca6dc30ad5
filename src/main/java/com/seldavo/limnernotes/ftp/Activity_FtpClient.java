/*
 * Screen for browsing an FTP server through an FTPUtilThread started with the launching intent's
 * "ftpAddr" extra, talking to it only through messages. Taps and the upload picker's result are
 * posted to the thread's handler, and the thread posts login results, listings and transfer
 * outcomes back to ActivityHandler on the main thread. Each waiting action shows one shared
 * progress dialog that any reply dismisses. A finished single-file download is handed back to the
 * caller as the activity result.
 */
package com.seldavo.limnernotes.ftp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.seldavo.limnernotes.MainActivity;
import com.seldavo.limnernotes.ftp.tools.ExDialog;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Activity_FtpClient extends MyActivity implements FtpClientActivity{

	/**
	 * The worker appends file names straight onto this string to build local paths.
	 */
	public static final String PATHFTP = MainActivity.PATHFTP;
			
	private Button btUp;
	
	private Button btUpload;
	
	private ProgressDialog dialog;
	
	private ListView contentsListview;
	private List<FTPFile> contentsList;
	ArrayAdapter<FTPFile> contentsAdapter;
	
	private FTPUtilThread ftpUtil;
	
	public static final int REQ_FROM_EXDIALOG = 1;
	
	ActivityHandler mMainHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limnernotes_ftpclient);
		
		contentsListview = (ListView)findViewById(R.id.contents_listview);
		contentsList = new ArrayList<>();
		contentsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contentsList);
		contentsListview.setAdapter(contentsAdapter);
		contentsListview.setOnItemClickListener(new Listener());
		contentsListview.setOnItemLongClickListener(new Listener());

		btUp = (Button)findViewById(R.id.bt_up);
		btUp.setOnClickListener(new Listener());
    	
		btUpload = (Button)findViewById(R.id.bt_upload);
    	btUpload.setOnClickListener(new Listener());
		
		mMainHandler = new ActivityHandler(this);
		
		// Started only after mMainHandler exists, because the thread posts its login reply right
		// away.
		ftpUtil = new FTPUtilThread(this,
				getIntent().getStringExtra("ftpAddr"));
		ftpUtil.start();

        // Blocks the screen until the login reply arrives.
        showDialog("Login...");
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	
		dismissDialog();
		// The thread's handler exists only after a successful login, so quit is posted only when
		// it has been created; a login still in progress sees quitRequested once it has one.
		if(ftpUtil!=null)
			ftpUtil.quitRequested = true;
		if(ftpUtil!=null && ftpUtil.mFTPUtilHandler!=null)
			sendMsgtoFtpUtil(FTPUtilThread.MSG_THREAD_QUIT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only the picker opened by onButtonUpload is handled, and the returned URI's path is used
		// directly as a local file path.
		if(resultCode == RESULT_OK && requestCode == REQ_FROM_EXDIALOG){
			Uri uri = data.getData();
			showInfo("文件："+uri.toString());
			File file = new File(uri.getPath());
			if(!file.exists())
				showInfo("文件不存在!");
			else{
				sendMsgtoFtpUtil(FTPUtilThread.MSG_UPLOAD, file);
				showDialog("正在上传，请稍候...");
			}
		}
	}
	
	/**
	 * Turns worker replies into toasts, list updates or an activity result on the main thread,
	 * holding the activity weakly so a queued message does not keep a closed screen alive.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<Activity_FtpClient> mActivity;

		ActivityHandler(Activity_FtpClient activity) {
			mActivity = new WeakReference<Activity_FtpClient>(activity);
			
		}
		@Override
		public void handleMessage(Message msg) {

			final Activity_FtpClient theActivity = mActivity.get();
			// Any reply ends the current wait, so the dialog is closed before the code is
			// examined.
			theActivity.dismissDialog();
			switch (msg.what) {
			case MSG_LOGIN_FAIL:
				String info="未知!";
				// arg1 is the worker's login code: 3 is REG_LOGIN_URIERRO and 2 is REG_LOGIN_FAIL.
				if(3 == msg.arg1)
					info="URI错误!";
				else if(2 == msg.arg1)
					info="连接服务器失败!";
				theActivity.showInfo("登录失败: "+ info);
				theActivity.exceptionExit();
				break;
			case MSG_LOGIN_SUCCESS:
				theActivity.showInfo("登录成功!");
				break;
			case MSG_UPDATE:
				FTPFile[] files = (FTPFile[])(msg.obj);
				theActivity.updateData(files);
				break;
			case MSG_INFO:
				theActivity.showInfo((String)(msg.obj));
				break;
			case MSG_UPDIR_REG:
				if(2 == msg.arg1)
					theActivity.showInfo("已经到达根目录!");
				break;
			case MSG_DOWNLOAD_REG:
				// arg1 2 is REG_DOWNLOAD_FAIL; for success, arg2 1 (MODE_DOWNLOAD_FILE) means
				// msg.obj is the saved File, while a directory download or codes such as
				// REG_DOWNLOAD_NULLFOLDER show nothing.
				if(2 == msg.arg1)
					theActivity.showInfo("下载失败!");
				else if(1 == msg.arg1)
					if(1 == msg.arg2)
						theActivity.downloadFinish((File)(msg.obj));
				break;
			case MSG_UPLOAD_REG:
				if(2 == msg.arg1)
					theActivity.showInfo("上传失败！");
				else if(1 == msg.arg1)
					theActivity.showInfo("上传成功！");
				break;
			default:
				super.handleMessage(msg);
			}

		}
	}
	
	/**
	 * One class serves list clicks, long clicks and both buttons by switching on the view id; each
	 * registration creates its own instance.
	 */
	class Listener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch(parent.getId()){
			case R.id.contents_listview:
				onContentListItemClick(position);
				break;
			default:
				break;
			}
			
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch(parent.getId()){
			case R.id.contents_listview:
				onContentsListviewLongClick(position);
				break;
			default:
				break;
			}
			// Returning true consumes the long click.
			return true;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bt_up:
				onButtonUp();
				break;
			case R.id.bt_upload:
				onButtonUpload();
				break;
			default:
				break;
			}
			
		}
		
	}

	/**
	 * A directory is entered by its name relative to the server's current directory; any other
	 * entry is downloaded with arg1 MODE_DOWNLOAD_FILE, arg2 0 and the FTPFile in msg.obj.
	 */
	protected void onContentListItemClick(int position){
		FTPFile file = contentsAdapter.getItem(position);
		if(file.getType()==FTPFile.TYPE_DIRECTORY){
			showDialog("请稍候...");
			sendMsgtoFtpUtil(FTPUtilThread.MSG_DIR_IN, file.getName());
		}else{
			showDialog("正在下载，请稍候...");
			sendMsgtoFtpUtil(FTPUtilThread.MSG_DOWNLOAD, FTPUtilThread.MODE_DOWNLOAD_FILE, 0, file);
		}
	}
	
	protected void onContentsListviewLongClick(int position) {
		FTPFile file = contentsAdapter.getItem(position);
		showFTPFileProperty(file);
	}
	
	protected void onButtonUp() {
		showDialog("请稍候...");
		sendMsgtoFtpUtil(FTPUtilThread.MSG_DIR_UP);
	}
	
	protected void onButtonUpload(){
		Intent intent = new Intent(this, ExDialog.class);
		intent.putExtra("explorer_title", "选择要上传的文件");
		intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
		startActivityForResult(intent, REQ_FROM_EXDIALOG);	
	}
	
	/**
	 * Skips the "." and ".." entries, so the list shows only real children; moving up goes through
	 * the Up button.
	 */
	private void updateData(FTPFile[] files){
		contentsAdapter.clear();
		for(FTPFile file : files)
			if( !".".equals(file.getName()) && !"..".equals(file.getName()) )
				contentsAdapter.add(file);
		contentsAdapter.notifyDataSetChanged();
	}
	
	private void showFTPFileProperty(FTPFile file){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("属性"); 
		String type = (file.getType()==FTPFile.TYPE_DIRECTORY)?("文件夹"):("文件");
		String msg = "文件名: "+file.getName()
				+" \n "+"文件类型: "+type
				+"\n "+"文件大小： "+file.getSize()+" 字节"
				+" \n "+"上次修改时间: "+file.getModifiedDate();
		builder.setMessage(msg);
		builder.create().show();
	}
	
	private void exceptionExit(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * A null file is reported as a failure and the screen stays open; otherwise the saved path
	 * becomes the result's data URI and the screen closes.
	 */
	protected void downloadFinish(File downloadFile){
		if(downloadFile == null)
			showInfo("下载失败!");
		else{
			showInfo("下载成功!");
			Intent intent = new Intent();
			intent.setData(Uri.parse(downloadFile.getPath()));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Reuses a single dialog, so a second request only changes the text instead of stacking
	 * dialogs; it is indeterminate and the user cannot cancel it.
	 */
	protected void showDialog(CharSequence msg){
		if(dialog == null)
			dialog = ProgressDialog.show(this, "提示", msg, true, false);
		else
			dialog.setMessage(msg);
	}
	
	protected void dismissDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	protected void showInfo(CharSequence msg){
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Drops the message when the worker has no handler yet, which holds until login has succeeded.
	 */
	private void sendMsgtoFtpUtil(int what){
		Handler handler = ftpUtil.mFTPUtilHandler;
		if(handler == null)
			return;
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}
	
	private void sendMsgtoFtpUtil(int what, Object obj){
		Handler handler = ftpUtil.mFTPUtilHandler;
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
	
	private void sendMsgtoFtpUtil(int what, int arg1, int arg2){
		Handler handler = ftpUtil.mFTPUtilHandler;
		Message msg = handler.obtainMessage(what, arg1, arg2);
		handler.sendMessage(msg);
	}
	
	private void sendMsgtoFtpUtil(int what, int arg1, int arg2, Object obj){
		Handler handler = ftpUtil.mFTPUtilHandler;
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessage(msg);
	}
	
	@Override
	public Handler getHandler() {
		return mMainHandler;
	}

	@Override
	public String getFtpSavePath() {
		return PATHFTP;
	}
	
}
