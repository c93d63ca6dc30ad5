/*
 * Result reply whose rows each pair an HNTID number with a list of SUBS strings.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.List;

public class ListHntResult extends OnlyResult {

	private static final long serialVersionUID = 1L;
	public List<Hnt> datas;
	public class Hnt{
		public int HNTID;
		public List<String> SUBS;
	}
}
