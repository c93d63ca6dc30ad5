/*
 * One friend-enterprise row. A new object's type starts at FRIENDCORP, and the public field can be
 * set to either of the other two constants.
 */
package com.ixrera.mtsm.protocol.bean;

public class GetCorpFriend {
	public static final int FRIENDCORP = 0;
	public static final int THIS_CORP_IS_MY_FRIEND = 1;
	public static final int I_AM_THIS_CORP_FRIEND = 2;

	public int id;
	public int mycorp;
	public int friendcorp;
	public String name;
	public int sender;
	public int handler;
	public String role;
	public int state;//如果是0的话就是好友审核方 如果是1的话就是好友的发出方 2.代表自己所在的企业的好友
	public int type = FRIENDCORP;
	

}
