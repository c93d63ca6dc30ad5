/*
 * Holds the OA page address and the random number that OaTaskUI appends to it.
 */
package com.ixrera.mtsm2.mobile.oa;

/**
 * OA页面参数(getOaUrl): 随机数和地址
 */
public class OaTaskParam {

	private int random;
	private String url;

	public int getRandom() {
		return random;
	}

	public void setRandom(int random) {
		this.random = random;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
