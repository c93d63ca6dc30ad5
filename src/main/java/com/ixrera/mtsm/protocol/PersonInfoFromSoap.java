package com.ixrera.mtsm.protocol;

import com.ixrera.mtsm.protocol.bean.GetUserLinkDirResult;

/**
 * 个人信息返回的接口
 * 
 */
public interface PersonInfoFromSoap {
	/**
	 * 个人信息    服务器下发到本地 
	 *  
	 *   **/
		public GetUserLinkDirResult getUserLinkDir(String acnum);
}
