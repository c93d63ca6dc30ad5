package org.obvelia.net;

/** The kind of network the phone is on. */
public enum NetType {
	/**
	 * NONE when there is no connected network; OTHER when connected by something other than Wi-Fi
	 * or mobile.
	 */
	WIFI, MOBILE, OTHER, NONE;

	public boolean isWifiNet() {
		return this == WIFI;
	}

	public boolean isMobileNet() {
		return this == MOBILE;
	}
}
