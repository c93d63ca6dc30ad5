/*
 * Stand-in for the WeChat open SDK (a share/sign-in service, not rebuilt): a shared web page.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
