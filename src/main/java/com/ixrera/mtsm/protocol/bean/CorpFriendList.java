/*
 * Wrapper that holds only a list of CorpFriend rows, which stays null until it is assigned.
 */
package com.ixrera.mtsm.protocol.bean;

import com.ixrera.mtsm.litebean.CorpFriend;

import java.util.ArrayList;

public class CorpFriendList {
	
	public ArrayList<CorpFriend> datas;

}
