/*
 * Stand-in for the WeChat open SDK (a share/sign-in service, not rebuilt): the share request.
 */
package com.tencent.mm.opensdk.modelmsg;

public class SendMessageToWX {

	public static class Req {

		/** to a chat */
		public static final int WXSceneSession = 0;
		/** to the moments timeline */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
