/*
 * Holds the current user's name, extension number and company name; only the extension number can
 * be read back.
 */
package com.ixrera.mts.iface.model;

/**
 * 当前用户(getUserInfo: 姓名, 分机号, 公司名)
 */
public class User {

	private String name;
	private String fjh;
	private String corpName;

	public void setName(String name) {
		this.name = name;
	}

	public String getFjh() {
		return fjh;
	}

	public void setFjh(String fjh) {
		this.fjh = fjh;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}
}
