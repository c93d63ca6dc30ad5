/*
 * Two-method callback interface, each method taking a single int argument.
 */
package org.obvelia.mtsm;

/**
 * @功能描述： 登录回调接口
 */
public interface LoginListener {
	
	public void onRegisterSuccess(int expries);

	public void onRegisterFailure(int status);

}
