/*
 * Write-only holder for the getSubInfo result, filled through its three setters; it has no
 * getters.
 */
package com.ixrera.mtsm2.mobile.setting;

/**
 * 分机信息(getSubInfo): 接入参数、备注和类型
 */
public class SubInfo {

	private String accparam;
	private String remark;
	private int type;

	public void setAccparam(String accparam) {
		this.accparam = accparam;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setType(int type) {
		this.type = type;
	}
}
