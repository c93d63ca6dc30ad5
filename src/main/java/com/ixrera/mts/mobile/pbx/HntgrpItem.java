/*
 * Keeps the remarks and integer id copied from one persistence Hntgrp, so the list can show the
 * remarks and dial the id.
 */
package com.ixrera.mts.mobile.pbx;

public class HntgrpItem {
	private String remarks;
	private int hntid;

	/**
	 * Reads both values once; a null argument throws NullPointerException.
	 */
	public  HntgrpItem (com.ixrera.mts.mobile.persistence.model.Hntgrp hntgrp) {
         this.setHntid(hntgrp.getHntid());
         this.setRemarks(hntgrp.getRemarks());
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getHntid() {
		return hntid;
	}

	public void setHntid(int hntid) {
		this.hntid = hntid;
	}
}
