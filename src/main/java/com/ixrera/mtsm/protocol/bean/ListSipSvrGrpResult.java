/*
 * Result reply listing groups, each a TAGRP number with a remark. The list starts empty, not null.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;
import java.util.List;

public class ListSipSvrGrpResult extends OnlyResult {
	
	private static final long serialVersionUID = 1L;
	public List<SipSvrGrp> datas = new ArrayList<SipSvrGrp>();
	public class SipSvrGrp {
		public int TAGRP;
		public String REMARK;
	}
}
