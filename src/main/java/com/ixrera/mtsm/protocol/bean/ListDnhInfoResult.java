/*
 * Result reply whose datas rows hold three integers and a DNH string. The two public int constants
 * are declared with it.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.List;

public class ListDnhInfoResult extends OnlyResult {
	public static final int SUOWEI_SINGLE = 3;
	public static final int SUOWEI_QUN = 100;
	private static final long serialVersionUID = 1L;
	public List<DnhInfo> datas;
	public class DnhInfo {
		public int DESTID;
		public int DEST;
		public int ADDSTR;
		public String DNH;
	}
}
