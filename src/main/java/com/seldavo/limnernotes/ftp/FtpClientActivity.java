/*
 * Contract between FTPUtilThread and its screen: reply codes the thread posts to getHandler(), and
 * the folder getFtpSavePath() names for downloads.
 */
package com.seldavo.limnernotes.ftp;

import android.os.Handler;

public interface FtpClientActivity {

	static final int MSG_LOGIN_FAIL = 1;
	static final int MSG_LOGIN_SUCCESS = 2;
	static final int MSG_UPDATE = 3;
	static final int MSG_INFO = 4;
	static final int MSG_UPDIR_REG = 5;
	static final int MSG_DOWNLOAD_REG = 6;
	static final int MSG_UPLOAD_REG = 7;
	
	public Handler getHandler();
	public String getFtpSavePath();
}
