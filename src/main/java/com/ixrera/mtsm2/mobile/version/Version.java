/*
 * A Serializable value object describing one published release: its number, name, date, change
 * text and package file name. It is filled through setters and read back through getters.
 */
package com.ixrera.mtsm2.mobile.version;

import java.io.Serializable;

/**
 * 版本信息(服务器update/version.xml中的一个版本)
 */
public class Version implements Serializable {

	/**
	 * A fixed serialVersionUID keeps objects written earlier readable while field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An integer release number, the same kind of value VersionUtil.getVerCode reads from the
	 * installed package.
	 */
	private int versionCode;
	private String versionName;
	private String versionDate;
	private String versionContent;
	private String versionFile;// 安装包文件名,相对update目录

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionDate() {
		return versionDate;
	}

	public void setVersionDate(String versionDate) {
		this.versionDate = versionDate;
	}

	public String getVersionContent() {
		return versionContent;
	}

	public void setVersionContent(String versionContent) {
		this.versionContent = versionContent;
	}

	public String getVersionFile() {
		return versionFile;
	}

	public void setVersionFile(String versionFile) {
		this.versionFile = versionFile;
	}
}
