/*
 * Serializable holder for a list of call rows, each with two phone texts, a time text and two ids.
 * It has no result code, unlike most replies here.
 */
package com.ixrera.mtsm.protocol.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPopCallResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<PopCall> popCalls;
	public class PopCall implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String CALLPHONE;
		public String SUBNUM;
		public String CALLTIME;
		public int ID;
		public int ORDERID;
	}

}
