/*
 * Stand-in for the WeChat open SDK (a share/sign-in service, not rebuilt): the message of a share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
