/*
 * Defines integer result codes, zero for success and mostly negative for errors. It also provides
 * an SDK version lookup and a helper that stores a test account in preferences.
 */
package com.ixrera.mts.mobile;

import android.os.Build;
import android.util.Log;

import com.ixrera.util.SharePreferenceUtil;

import org.obvelia.mtsm.ui.MtsmApplication;

public class SystemContants {

	// 返回随机数失败
	public static final int ERROR_RANDOM = -1;
	// 用户登录失败
	public static final int ERROR_USER = -2;
	// 密码错误
	public static final int ERROR_PWD = -3;
	//Soap返回结果对象失败
	public static final int ERROR_SOAP=-101;
	//Soap返回结果JSON解析对象失败
    public static final int ERROR_JSON=-102;
	// 创建 Android DB Error
	public static final int ERROR_ANDROID_DB = 103;

	// 成功
	public static final int SUCCESS = 0;

	// 文件还在异步更新
	public static final int FJH_LYLJ = -201;

	// 子请求已经处理完成
	public static final int SUBASK_DEALED = -202;
	
	public static int getAndroidSDKVersion() {
		int version = 8;
		try {
			// Build.VERSION.SDK is a string; if it cannot be parsed, the method returns 8.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			Log.e(e.toString(), null);
		}
		return version;
	}
	
	/**
	 * 测试账号
	 */
	public static void initTestAccount(){
		// Overwrites the stored server, corp id, user id and password, which the SOAP calls read
		// on every request.
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		mSpUtil.setserverIp("appsvr.example");
		mSpUtil.setCorpId("755800201");
		mSpUtil.setUserId("5004");
		mSpUtil.setPassword("TEST_PASSWORD_PLACEHOLDER");
	}
}
