/*
 * Background worker that owns one FTP session. run() logs in from the URI given at construction,
 * reports the result, sends the first listing, then becomes a Looper thread whose FtpThreadHandler
 * runs the screen's requests one after another. Every result goes back as a message to
 * FtpClientActivity.getHandler(), with a REG_ code in arg1. mFTPUtilHandler is set only after a
 * successful login, so after a failed login the thread reports and ends, and the screen has
 * nowhere to post.
 */
package com.seldavo.limnernotes.ftp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class FTPUtilThread extends Thread{
	
	FTPClient mFtpClient;	
	/**
	 * Written on this thread and read from the main thread to post requests; it stays null after a
	 * failed login.
	 */
	public Handler mFTPUtilHandler;
	/**
	 * Set by the screen when it goes away; a login still in progress then quits instead of looping.
	 */
	public volatile boolean quitRequested;
	
	private FtpClientActivity mActivity;
	
	/**
	 * Stays null when the address is missing or not valid URI syntax, which login reports as
	 * REG_LOGIN_URIERRO.
	 */
	private URI uriFtp=null;	
	
	public static final int REG_LOGIN_SUCCESS = 1;
	public static final int REG_LOGIN_FAIL = 2;
	public static final int REG_LOGIN_URIERRO = 3;
	
	/**
	 * Sent in arg1 of MSG_DOWNLOAD and echoed in arg2 of a successful MSG_DOWNLOAD_REG.
	 */
	public static final int MODE_DOWNLOAD_FILE = 1;
	public static final int MODE_DOWNLOAD_DIR = 2;
	
	public static final int REG_DOWNLOAD_SUCCESS = 1;
	public static final int REG_DOWNLOAD_FAIL = 2;
	public static final int REG_DOWNLOAD_NULLFOLDER = 3;
	public static final int REG_DOWNLOAD_NULLPATH = 4;
	
	public static final int REG_UPLOAD_SUCCESS = 1;
	public static final int REG_UPLOAD_FAIL = 2;
	
	public static final int REG_UPDIR_SUCCESS = 1;
	public static final int REG_UPDIR_PEAKED = 2;
	
	public static final int MSG_THREAD_QUIT = 1;
	public static final int MSG_FTP_LOGIN = 2;
	public static final int MSG_DIR_UP = 3;
	public static final int MSG_DIR_IN = 4;
	public static final int MSG_DOWNLOAD = 5;
	public static final int MSG_UPLOAD = 6;
	
	
	public FTPUtilThread(FtpClientActivity activity, String ftpAddr){
		this.mActivity = activity;
		if(ftpAddr!=null){
			try {
				uriFtp = new URI(ftpAddr);
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void run(){
	
		int reg = login();
		if(reg != REG_LOGIN_SUCCESS)
			sendMsgtoActivity(FtpClientActivity.MSG_LOGIN_FAIL, reg, 0);
		else{
			sendMsgtoActivity(FtpClientActivity.MSG_LOGIN_SUCCESS);
			updateData();
		
			Looper.prepare();						
			mFTPUtilHandler = new FtpThreadHandler(this);			
			// The screen may have set the flag during login, when it had no handler to post
			// MSG_THREAD_QUIT to; quitting here makes loop() return instead of waiting.
			if(quitRequested)
				quit();
			Looper.loop();
		}
	}

	public void quit(){
		
		destroyFtpClient();
		if(mFTPUtilHandler != null)
			mFTPUtilHandler.getLooper().quit();
	}
	
	private void destroyFtpClient(){
		abort();
		logout();
		mFtpClient = null;
	}
	
	/**
	 * The true argument makes ftp4j send ABOR to the server; errors are only logged, so logout
	 * still runs.
	 */
	private void abort(){
		if(mFtpClient!=null)
		try {
			mFtpClient.abortCurrentDataTransfer(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void logout(){
		if(mFtpClient!=null)
		try {
			mFtpClient.logout();
			mFtpClient.disconnect(true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch(FTPIllegalReplyException e){
			e.printStackTrace();
		} catch (FTPException e){
			e.printStackTrace();
		}
	}
	
	private void sendMsgtoActivity(int what){
		Handler handler = mActivity.getHandler();
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}
	
	private void sendMsgtoActivity(int what, Object obj){
		Handler handler = mActivity.getHandler();
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}
	
	private void sendMsgtoActivity(int what, int arg1, int arg2){
		Handler handler = mActivity.getHandler();
		Message msg = handler.obtainMessage(what, arg1, arg2);
		handler.sendMessage(msg);
	}
	
	private void sendMsgtoActivity(int what, int arg1, int arg2, Object obj){
		Handler handler = mActivity.getHandler();
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns a REG_LOGIN_ code. A missing port becomes 21, and with no user info the login is
	 * anonymous with an empty password.
	 */
	private int login(){
		int result = REG_LOGIN_URIERRO;
		if(uriFtp == null) return result;
		String host = uriFtp.getHost();
		if(host == null)	return result;
				
		int port = uriFtp.getPort();
		if(port<=0) port = 21;
		
		String userName = "anonymous";
		String password = "";
		String userInfo=uriFtp.getUserInfo();
		if(userInfo!=null && 0!=userInfo.length()){
			// Splits at the last colon, so "u1:p1" gives user u1 and password p1, and "a:b:c"
			// gives user "a:b" and password "c".
			int lastIndexOf = userInfo.lastIndexOf(":");
			if (-1 == lastIndexOf)
				userName = userInfo;
			else {
				userName = userInfo.substring(0, lastIndexOf);
				if(userName == null)
					userName = "anonymous";
				password = userInfo.substring(lastIndexOf + 1);
				if(password == null)
					password = "";
			}
		}

		String ftpPath = uriFtp.getPath();
		if(ftpPath==null || ftpPath.length()==0)
			ftpPath = "/";

		// The old session is torn down only after the new one is fully set up, so a failed attempt
		// leaves any previous connection in place and returns REG_LOGIN_FAIL.
		try{
			FTPClient ftpClient = new FTPClient();
			ftpClient.connect(host, port);
			ftpClient.login(userName, password);
			ftpClient.changeDirectory(ftpPath);
			//destroy old FtpClient
			if(mFtpClient != null)
				destroyFtpClient();
			mFtpClient = ftpClient;
			result = REG_LOGIN_SUCCESS;
		}catch(Exception e){
			e.printStackTrace();
			result = REG_LOGIN_FAIL;
		}
		return result;
	}
	
	private void updateData(){
		if(mFtpClient == null)
			return;
		else{
			FTPFile[] files=null;
			try {
				files = mFtpClient.list();
			} catch (Exception e) {
				e.printStackTrace();
				sendMsgtoActivity(FtpClientActivity.MSG_INFO, "失败!");
			}
			// A failed listing sends only a failure notice, so the list on screen keeps its old entries.
			if(files!=null){
				sendMsgtoActivity(FtpClientActivity.MSG_UPDATE, files);
			}
		}
	}
	
	/**
	 * At the server root, or with no session, replies REG_UPDIR_PEAKED (arg1 2); otherwise it
	 * moves up and sends the new listing.
	 */
	public void changeDirectoryUp(){
		try {
			if(mFtpClient==null || "/".equals(mFtpClient.currentDirectory()) )
				sendMsgtoActivity(FtpClientActivity.MSG_UPDIR_REG,REG_UPDIR_PEAKED,0);
			else{
				mFtpClient.changeDirectoryUp();
				updateData();			
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMsgtoActivity(FtpClientActivity.MSG_INFO, "失败!");
		}
	}

	public void changeDirectory(String dirname){
		
		if(mFtpClient==null)
			sendMsgtoActivity(FtpClientActivity.MSG_INFO, "未连接服务器!");
		else{
			try {
				mFtpClient.changeDirectory(dirname);
				updateData();
			} catch (Exception e) {
				e.printStackTrace();
				sendMsgtoActivity(FtpClientActivity.MSG_INFO, "失败!");
			}
		}
		
	}
	
	/**
	 * Accepts only a single path segment, so save path plus name stays in the save folder: "a.txt"
	 * passes, while "", "..", "../a.txt" and "sub/a.txt" do not.
	 */
	private static boolean isPlainFileName(String name){
		return name != null && name.length() != 0
				&& !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * On success replies with arg1 REG_DOWNLOAD_SUCCESS, arg2 MODE_DOWNLOAD_FILE and the local
	 * File, which the screen returns as its result.
	 */
	public void download(FTPFile ftpFile){
		if(!isPlainFileName(ftpFile.getName())){
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG,
					REG_DOWNLOAD_FAIL, 0);
			return;
		}
		File path = new File(mActivity.getFtpSavePath());
		if( !path.exists())			
			path.mkdirs();
		
		File downloadFile = new File(mActivity.getFtpSavePath()+ftpFile.getName());
		try{
			mFtpClient.download(ftpFile.getName(), downloadFile);
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG,
					REG_DOWNLOAD_SUCCESS, MODE_DOWNLOAD_FILE, downloadFile);
		}catch (Exception e) {
			e.printStackTrace();
			// The partial file is only marked for removal when the VM exits, not deleted now.
			downloadFile.deleteOnExit();
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG,
					REG_DOWNLOAD_FAIL, 0);
		}

	}

	public void downloadDir(){
		FTPFile[] fileList = null;
		
		try {
			fileList = mFtpClient.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fileList==null || fileList.length==0)
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG,
					REG_DOWNLOAD_NULLFOLDER, 0);
		else
			downloadDir(fileList);
	}
	
	/**
	 * Leaves the session in path afterwards; a path the server rejects replies
	 * REG_DOWNLOAD_NULLPATH.
	 */
	public void downloadDir(String path){
		try {
			mFtpClient.changeDirectory(path);
		} catch (Exception e) {
			e.printStackTrace();
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG,
					REG_DOWNLOAD_NULLPATH, 0);
			return;
		}
		downloadDir();
	}

	/**
	 * A failed transfer does not stop the rest, and every entry that passed the name check,
	 * whether or not its transfer succeeded, is listed in the REG_DOWNLOAD_SUCCESS reply;
	 * REG_DOWNLOAD_FAIL is sent only when no entry passed.
	 */
	public void downloadDir(FTPFile[] fileList){
		File path = new File(mActivity.getFtpSavePath());
		if(!path.exists())
			path.mkdirs();
		
		ArrayList<File> downloadFile = new ArrayList<>();
		for(int i=0; i<fileList.length; i++){
			if( ! (".".equals(fileList[i].getName()))
				&& !("..".equals(fileList[i].getName()))
				&& isPlainFileName(fileList[i].getName()) ){
				File file = new File(mActivity.getFtpSavePath()
						+fileList[i].getName());
				try{
					mFtpClient.download(fileList[i].getName(), file);
				}catch (Exception e) {
					e.printStackTrace();	
					file.deleteOnExit();
				}
				downloadFile.add(file);
			}
		}
		
		if(!downloadFile.isEmpty())
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG, 
					REG_DOWNLOAD_SUCCESS, MODE_DOWNLOAD_DIR, downloadFile);
		else
			sendMsgtoActivity(FtpClientActivity.MSG_DOWNLOAD_REG,
					REG_DOWNLOAD_FAIL, 0);
	}
	
	/**
	 * Uploads into the server's current directory; a null file gets an info message instead of a
	 * result code.
	 */
	public void Upload(File file){
		if(file != null)
			try {
				mFtpClient.upload(file);
				sendMsgtoActivity(FtpClientActivity.MSG_UPLOAD_REG, 
						REG_UPLOAD_SUCCESS, 0);
			} catch (Exception e) {
				e.printStackTrace();
				sendMsgtoActivity(FtpClientActivity.MSG_UPLOAD_REG, 
						REG_UPLOAD_FAIL, 0);
			}
		else
			sendMsgtoActivity(FtpClientActivity.MSG_INFO, "文件错误！");
	}

	/**
	 * Runs on the worker's looper. For MSG_DOWNLOAD, arg1 picks file or directory mode, and in
	 * directory mode arg2 picks the source: 0 a server path in obj, 1 the current directory, 2 a
	 * file array in obj.
	 */
	static class FtpThreadHandler extends Handler{
		WeakReference<FTPUtilThread> mThread;
		
		FtpThreadHandler(FTPUtilThread thread){
			mThread = new WeakReference<FTPUtilThread>(thread);
		}
		@Override
		public void handleMessage(Message msg){
			FTPUtilThread theThread = mThread.get();
			switch(msg.what){
			case MSG_THREAD_QUIT:
				theThread.quit();
				break;
			case MSG_FTP_LOGIN:
				break;
			case MSG_DIR_UP:
				theThread.changeDirectoryUp();
				break;
			case MSG_DIR_IN:
				theThread.changeDirectory((String)(msg.obj));
				break;
			case MSG_DOWNLOAD:
				if(msg.arg1 == MODE_DOWNLOAD_FILE)
					theThread.download((FTPFile)(msg.obj));
				else if(msg.arg1 == MODE_DOWNLOAD_DIR)
					switch(msg.arg2){
					case 0:
						theThread.downloadDir((String)(msg.obj));
						break;
					case 1:
						theThread.downloadDir();
						break;
					case 2:
						theThread.downloadDir((FTPFile[])(msg.obj));
						break;
					}					
				break;
			case MSG_UPLOAD:
				theThread.Upload((File)(msg.obj));
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
}
