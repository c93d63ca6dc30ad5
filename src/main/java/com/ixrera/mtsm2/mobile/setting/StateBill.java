/*
 * Write-only holder for the stateBill result: a bill flag and four fees as doubles, filled only
 * through its setters.
 */
package com.ixrera.mtsm2.mobile.setting;

/**
 * 分机话费(stateBill): 是否出账单和四项费用
 */
public class StateBill {

	private boolean bill;
	private double fee1;
	private double fee2;
	private double fee3;
	private double fee4;

	public void setBill(boolean bill) {
		this.bill = bill;
	}

	public void setFee1(double fee1) {
		this.fee1 = fee1;
	}

	public void setFee2(double fee2) {
		this.fee2 = fee2;
	}

	public void setFee3(double fee3) {
		this.fee3 = fee3;
	}

	public void setFee4(double fee4) {
		this.fee4 = fee4;
	}
}
