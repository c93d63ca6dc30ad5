package com.ixrera.mtsm2.sip.util;

/** Hears whether a control packet sent through SipCall was accepted; called off the main thread. */
public interface SipCallback {
	/**
	 * Implementations must switch to the main thread before touching views.
	 */
	void success();

	void fault();
}
