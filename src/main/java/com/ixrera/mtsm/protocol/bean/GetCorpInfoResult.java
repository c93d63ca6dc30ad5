/*
 * Serializable enterprise-info reply. datas is created with the object, so a fresh reply never has
 * a null datas, and lineGrp and mtsAid start at -1 rather than 0.
 */
package com.ixrera.mtsm.protocol.bean;

import java.io.Serializable;

public class GetCorpInfoResult extends OnlyResult implements Serializable{
	private static final long serialVersionUID = 1L;
	public CorpInfo datas = new CorpInfo();
	public class CorpInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public int lineGrp = -1;
		public int mtsRecvPort;
		public String lineArea;
		public String linePhone;
		public String linePwd;
		public int mtsAid = -1;
		public String mtsRecvIp;
	}
}
