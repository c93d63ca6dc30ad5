package com.ixrera.mtsm.protocol;

import com.ixrera.mtsm.protocol.bean.CorpFriendDatas;
import com.ixrera.mtsm.protocol.bean.CorpFriendList;
import com.ixrera.mtsm.protocol.bean.OnlyResult;

/**
 * 注册、找回密码和好友公司通讯录同步
 */
public interface LoginProtocol {

	// 获取好友公司列表
	public CorpFriendList getCorpFriend();

	// 同步好友公司通讯录(压缩数据)
	public CorpFriendDatas sychAdFriend(int friendcorpid, int bookid, long dirid, long dirsid, long muchinfoid, long muchinfosid, long personid, long personsid, long personlinkid, long personlinksid);

	// 发送验证码
	public OnlyResult sendCheckNo(String tel);

	// 找回密码
	public OnlyResult bakMM(String tel, String checkno, String mms);

	// 注册账号
	public OnlyResult addAccount(String tel, String checkno, String mms);
}
