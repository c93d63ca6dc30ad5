/*
 * Result reply whose datas list holds GetCorpFriend rows. The list stays null until it is filled.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;

public class GetCorpFriendResult extends OnlyResult{

	public ArrayList<GetCorpFriend> datas;
	
	
}
