/*
 * Result reply whose datas list holds rows that each carry one INFO string.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.List;

public class GetCorpSubResult extends OnlyResult{

	private static final long serialVersionUID = 1L;
	public List<CorpSub> datas;
	
	public class CorpSub {
		public String INFO;
	}
}
