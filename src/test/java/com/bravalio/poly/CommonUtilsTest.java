/*
 * Feeds JSON replies to CommonUtils.handlResponse and checks which callback it picks.
 */
package com.bravalio.poly;

import static org.junit.Assert.assertEquals;

import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.callback.ResponseCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** handlResponse routes a reply the way LoadingResponseHandler does. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	/**
	 * Records the callback that fired as ok, token, or error: followed by the message; an empty
	 * string means none fired.
	 */
	private String route(String reply) throws Exception {
		final StringBuilder got = new StringBuilder();
		CommonUtils.handlResponse(new JSONObject(reply), new ResponseCallBack() {
			@Override
			public void onSuceess() {
				got.append("ok");
			}

			@Override
			public void onTokenDeprecated() {
				got.append("token");
			}

			@Override
			public void onError(String errorMsg) {
				got.append("error:").append(errorMsg);
			}
		});
		return got.toString();
	}

	@Test
	public void routesEachReply() throws Exception {
		assertEquals("ok", route("{\"status\":1,\"data\":{}}"));
		// Status 0 with errcode 100001 goes to onTokenDeprecated, not onError, even though an
		// errmsg is present.
		assertEquals("token", route("{\"status\":0,\"errcode\":100001,\"errmsg\":\"x\"}"));
		assertEquals("error:手机号已注册", route("{\"status\":0,\"errcode\":2001,\"errmsg\":\"手机号已注册\"}"));
		// A failure with no errmsg gets a fixed message instead.
		assertEquals("error:api 解析失败", route("{\"status\":0}"));
	}
}
