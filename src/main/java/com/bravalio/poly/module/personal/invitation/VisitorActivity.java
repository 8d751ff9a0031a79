/*
 * Fetches a visitor invitation from the server after a token check and shows it with the parent's
 * layout. The response's seven fields are written into this activity's own intent, which
 * showInvitation and the parent's share button both read, so both use the fetched values. An
 * outdated token reruns the check and the request.
 */
package com.bravalio.poly.module.personal.invitation;

import android.content.Intent;
import android.os.Bundle;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.handler.LoadingResponseHandler;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客通行证：向服务器申请访客邀请（type 3），像邀请码一样显示
 */
public class VisitorActivity extends InvitationCodeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.configTitle(this, R.string.visitor_title);
		// Until the request returns, the fields show whatever the launching intent carried.
		preRequestData();
	}

	private void preRequestData() {
		TokenUtils.check(this, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
				requestData();
			}
		});
	}

	private void requestData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PolyApplication.getCurrentUID());
		params.put("access_token", TokenUtils.getAccessToken(this));
		params.put("type", String.valueOf(3));
		HttpUtils.get("https://www.service.example/API/mine/v1.1/get_invite_info", params, new LoadingResponseHandler(this) {
			@Override
			public void onSuccess(JSONObject response) throws JSONException {
				JSONObject data = response.optJSONObject("data");
				Intent intent = getIntent();
				for (String key : new String[] { "code", "message", "qrcode", "share_url", "share_title", "share_desc", "share_image" }) {
					// optString gives "" for a missing key, so an absent field clears any earlier
					// value.
					intent.putExtra(key, data.optString(key));
				}
				showInvitation();
			}

			@Override
			public void onTokenDeprecated() {
				preRequestData();
			}
		});
	}
}
