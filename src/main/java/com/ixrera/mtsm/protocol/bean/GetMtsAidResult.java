/*
 * Result reply listing address rows with addresses, ports, a domain and a remark. The list is
 * created empty, so a fresh object can be iterated without a null check.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;
import java.util.List;

public class GetMtsAidResult extends OnlyResult{
	
	private static final long serialVersionUID = 1L;
	public List<MtsAid> datas=new ArrayList<MtsAid>();
	
	public class MtsAid {
		public int AID;
		public String MTSA_ADDR;
		public int MTSA_PORT;
		public String IMS_DOMAIN;
		public String MTSM_ADDR;
		public int MTSM_PROT;
		public String REMARK;
	}

}
