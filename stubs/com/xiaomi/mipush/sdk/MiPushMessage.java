/*
 * Stand-in for the Xiaomi push SDK's message (a push service, not rebuilt): the member the app reads.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

	/**
	 * Nothing sets this field, so getContent always gives null.
	 */
	private String content;

	public String getContent() {
		return content;
	}
}
