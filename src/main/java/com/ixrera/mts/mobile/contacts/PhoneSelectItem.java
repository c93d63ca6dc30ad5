/*
 * Plain holder for one selectable phone row; isChecked starts false and changes only through its
 * setter.
 */
package com.ixrera.mts.mobile.contacts;

/**
 * 号码选择列表的一行：姓名、号码及是否选中
 */
public class PhoneSelectItem {

	private String name;
	private String number;
	private boolean isChecked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
