/*
 * Plain holder for four sections of the same shape. Each section has a dels string, nid and sid
 * longs, and a ZipData wrapper around one zipStr string.
 */
package com.ixrera.mtsm.protocol.bean;

public class CorpFriendDatas {
	public CorpFriendData person;
	public CorpFriendData personlink;
	public CorpFriendData bookdir;
	public CorpFriendData muchinfo;
	
	public class CorpFriendData {
		
		public String dels; 
		public long nid;
		public ZipData datas;
		public long sid;
		
	}
	public class ZipData {
		public String zipStr;
	}
	
	
	
	
}
