/*
 * Result reply listing serializable rows, each with SERVICE and CLASS codes plus the ACCTERM,
 * SUBNUB and PASWD strings.
 */
package com.ixrera.mtsm.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class ListIadSipSubNumberResult extends OnlyResult {

	private static final long serialVersionUID = 1L;
	public List<IadSipSubNumber> datas;
	
	public class IadSipSubNumber  implements Serializable{
		private static final long serialVersionUID = 1L;
		public int SERVICE;
		public String ACCTERM;
		public String SUBNUB;
		public String PASWD;
		public int CLASS;
	}
}
