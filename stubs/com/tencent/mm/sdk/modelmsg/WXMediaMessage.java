package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: the shared message's fields the app fills.
 */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
