/*
 * Holder for the company info returned by getCorpInfo, filled through its setters; being
 * Serializable, it can go into an Intent or Bundle as one object.
 */
package com.ixrera.mtsm2.mobile.setting;

import java.io.Serializable;

/**
 * 公司信息(getCorpInfo): 客户电话、四条公司信息、引示号、中继数和分机数
 */
public class CorpInfo implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Five free-text info fields; nothing in this class gives any one of them its own meaning.
	 */
	private String info1;
	private String info2;
	private String info3;
	private String info4;
	private String info5;
	private String pilot;
	/**
	 * relayCount and subCount are plain counts with no range checks.
	 */
	private int relayCount;
	private int subCount;

	public String getInfo1() {
		return info1;
	}

	public String getInfo2() {
		return info2;
	}

	public String getInfo3() {
		return info3;
	}

	public String getInfo4() {
		return info4;
	}

	public String getInfo5() {
		return info5;
	}

	public void setInfo1(String info1) {
		this.info1 = info1;
	}

	public void setInfo2(String info2) {
		this.info2 = info2;
	}

	public void setInfo3(String info3) {
		this.info3 = info3;
	}

	public void setInfo4(String info4) {
		this.info4 = info4;
	}

	public void setInfo5(String info5) {
		this.info5 = info5;
	}

	public String getPilot() {
		return pilot;
	}

	public void setPilot(String pilot) {
		this.pilot = pilot;
	}

	public int getRelayCount() {
		return relayCount;
	}

	public void setRelayCount(int relayCount) {
		this.relayCount = relayCount;
	}

	public int getSubCount() {
		return subCount;
	}

	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}
}
