/*
 * Result reply listing user-enterprise rows. Each row has ids, names, a count, and the payment,
 * feature and version values described on the fields.
 */
package com.ixrera.mtsm.protocol.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUserCorpResult extends OnlyResult {
	private static final long serialVersionUID = 1L;
	public ArrayList<Usercorp> usercorp;
	
	public class Usercorp implements Serializable{
		private static final long serialVersionUID = 1L;
		public int userid;
		public String name;
		public int cnt;
		public int paymentStatus; //付款状态（0：欠费 1：已付费）
		public String shortName;
		public int id;
		public int hasOA; //是否有MTSOA 0：没有 1:有
		public int mtsPro; //用户MTS版本等级
	}
}
