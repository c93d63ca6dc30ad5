/*
 * Plain holder pairing a phone number with its integer extension type.
 */
package com.ixrera.mts.mobile.contacts;

/**
 * 联系人详情里的一个号码：号码及其分机类型（dntype，取自subnumber表，没有为0）
 */
public class InfoItem {

	private String phone;
	private int dntype;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDntype() {
		return dntype;
	}

	public void setDntype(int dntype) {
		this.dntype = dntype;
	}
}
