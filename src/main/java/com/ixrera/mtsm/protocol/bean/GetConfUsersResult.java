/*
 * Member-list reply built on OnlyResult. It has a state value and one row per member, giving ids,
 * the chairman flag, call direction, user texts and the answer state.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;

public class GetConfUsersResult extends OnlyResult {

	public int state;
	public  ArrayList<GetConfUser> users;
	public class GetConfUser{
		
		public int cid;
		public int confid;
		public int corpid;
		public int chairman;//1：表示主席，0：普通成员
		public int calltype;//0:主动呼，1：被动呼
		public int callback;
		public String userinfo;
	    public String username;
		public int state;//状态(0:未应答,1:已应答,2:超时未应答，3：忙),
	}
}
