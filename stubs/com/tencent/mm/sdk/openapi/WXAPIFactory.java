package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. The API it makes talks to no WeChat app: it keeps the last
 * request sent and how often WeChat was opened, so a run can read what was shared.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Recorder();
	}

	public static class Recorder implements IWXAPI {
		public SendMessageToWX.Req lastReq;
		public int openCount;

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			lastReq = req;
			return true;
		}

		@Override
		public boolean openWXApp() {
			openCount++;
			return true;
		}
	}
}
