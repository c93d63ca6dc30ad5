/*
 * Standalone reply that does not extend OnlyResult. It declares its own result, state and corp
 * values and a status list keyed by number.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;

public class FreshConfUsersResult {

	public int result;
	public int state;
	public  ArrayList<GetConfUser> users;
	public int corp;
	
	public class GetConfUser{
		
		public String number;
		public int stat;//状态(0:未应答,1:已应答,2:超时未应答，3：忙),
	}
}
