package com.ixrera.mtsm.protocol;

import com.ixrera.mtsm.protocol.bean.GetCorpFriendResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.protocol.bean.SearchCorpByNameResult;

/**
 * 好友管理
 */
public interface FriendManageProtocol {

	// 查找公司
	public SearchCorpByNameResult searchCorpByName(String name) ;

	// 获取好友
	public GetCorpFriendResult getCorpFriendIn();

	// 获取申请好友列表
	public GetCorpFriendResult getCorpFriendOut();

	// 申请好友
	public OnlyResult requestCorpFriend(int acnum);

	// 同意好友申请
	public OnlyResult okCorpFriend(int friendData);

	// 拒绝好友申请
	public OnlyResult refuseCorpFriend(int acnum);

	// 删除好友
	public OnlyResult delCorpFriend(int acnum);
}
