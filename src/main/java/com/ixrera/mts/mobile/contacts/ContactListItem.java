/*
 * Plain row holder for the contact list. The long id holds either a personal contact id or a
 * company-book pid, and type tells the two apart.
 */
package com.ixrera.mts.mobile.contacts;

/**
 * 联系人列表的一行：id（个人通讯录为联系人id，公司通讯录为pid）、姓名及类型（"CORP" 公司通讯录）
 */
public class ContactListItem {

	private long id;
	private String name;
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
