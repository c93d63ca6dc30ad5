/*
 * Base class for the HTTP clients. It builds the server root from the stored settings and fetches
 * a verification code, which it folds into login query parameters. The stored password is hashed
 * with MD5, then hashed again together with the fetched code, so the query carries a salted hash
 * instead of the password.
 */
package com.ixrera.mtsm.protocol.http;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.StreamUtil;
import com.ixrera.util.MD5;
import com.ixrera.util.SharePreferenceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.obvelia.mtsm.ui.MtsmApplication;

public class BaseDataFromHttp {
	/**
	 * This URL is fixed when the object is built, so a later change of the server address needs a
	 * new instance.
	 */
	private String verifyCodeOfCharacterUrl = cloudHost() + "/verifyCodeOfCharacter";

	/**
	 * The cloud service's interfaces are served by the app's server (settings: server address and
	 * web port), like the SOAP services.
	 */
	protected static String cloudHost() {
		return "http://" + MtsmApplication.getSharePreferenceUtil().getserverIp() + ":" + Tools.casePort("");
	}
	/**
	 * 动态获取验证码并拼接登录参数
	 */
	public String getCalidateCode() throws Exception{
		URL url = new URL(verifyCodeOfCharacterUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		InputStream inputStream = conn.getInputStream();
		// The whole response body is used as the code. It salts the second hash and is also sent
		// back as vcode.
		String tag = StreamUtil.stream2String(inputStream);
		StringBuffer result = new StringBuffer();
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		String corpID = sp.getCorpId();
		String account = sp.getLoginId();
		String password = sp.getPassword();
		String pwd = new MD5(password).compute().toLowerCase(Locale.ENGLISH);//使用密码*进行MD5加密的字符串
		// For example, the password's lowercase hash followed by the code is hashed again, and the
		// result is lowercased too.
		pwd = new MD5(pwd+tag).compute().toLowerCase(Locale.ENGLISH);
		result.append("corpId=").append(corpID);
		result.append("&account=").append(account);
		result.append("&pwd=").append(pwd);
		result.append("&vcode=").append(tag);
		return result.toString();
	}

}
