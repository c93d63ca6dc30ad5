/*
 * Result reply listing directory rows, each made of five integer ids. The outer and inner classes
 * have fixed serial version ids, so serialized forms stay compatible while the fields are
 * unchanged.
 */
package com.ixrera.mtsm.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class GetUserLinkDirResult extends OnlyResult {
	private static final long serialVersionUID = -4769039627559422573L;
	public List<Dirs> dirs;
	public class Dirs implements Serializable {
		private static final long serialVersionUID = 4332514919942311479L;
		public int BOOKID;
		public int ID;
		public int CORPID;
		public int PID;
		public int DIRID;
		
		
	}
}
