package com.ixrera.mtsm.protocol;

import com.ixrera.mtsm.protocol.bean.OpenMtsUserResult;

/**
 * 外呼相关方法
 *
 */
public interface CallBySoap {
	/**
	 * 外呼
	 * 
	 * @param who
	 */
	public boolean Callout(String who);

	/**
	 * Overload of Callout(String) that also passes an MTS id.
	 */
	public boolean Callout(String who,int mtsId);

	/**
	 * 打开MTS接机号
	 * 
	 * @param userid
	 */
	public OpenMtsUserResult OpenMtsUser(String userid);
}
