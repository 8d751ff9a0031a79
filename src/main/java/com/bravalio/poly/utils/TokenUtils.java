package com.bravalio.poly.utils;

import android.content.Context;

import com.bravalio.poly.PLogger;
import com.bravalio.poly.utils.callback.AccessTokenCallBack;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 接口的 access_token: 没有、过期或被服务器拒绝 (clear) 时从服务器重新获取, 存在 SharedPreferences 里
 */
public class TokenUtils {

	private static final String TOKEN_URL = "https://www.service.example/API/token/get_access_token";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "access_token_expires";

	/**
	 * 需要时在后台更新 token
	 */
	public static void check(Context context) {
		check(context, new AccessTokenCallBack() {
			@Override
			public void onSuccess() {
			}
		});
	}

	/**
	 * token 有效时直接 onSuccess, 否则先获取再 onSuccess; 获取失败时 onFailure(原因)
	 */
	public static void check(Context context, final AccessTokenCallBack callBack) {
		final SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
		String expires = sp.get(KEY_EXPIRES);
		if (sp.get(KEY_TOKEN).length() > 0 && expires.length() > 0
				&& System.currentTimeMillis() < Long.parseLong(expires)) {
			callBack.onSuccess();
			return;
		}
		HttpUtils.get(TOKEN_URL, new HashMap<String, String>(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String token;
				long expiresIn;
				try {
					if (response.getInt("status") != 1) {
						callBack.onFailure(response.optString("errmsg"));
						return;
					}
					JSONObject data = response.getJSONObject("data");
					token = data.getString("access_token");
					expiresIn = data.getLong("expires_in");
				} catch (JSONException e) {
					callBack.onFailure("api 解析失败");
					return;
				}
				sp.addString(KEY_TOKEN, token);
				sp.addString(KEY_EXPIRES, String.valueOf(System.currentTimeMillis() + expiresIn * 1000));
				callBack.onSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				failed(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				failed(statusCode, throwable);
			}

			private void failed(int statusCode, Throwable throwable) {
				PLogger.e("token", statusCode + " " + throwable);
				callBack.onFailure("网络连接失败");
			}
		});
	}

	public static String getAccessToken(Context context) {
		return new SharedPreferencesUtil(context).get(KEY_TOKEN);
	}

	/**
	 * 忘掉服务器拒绝的 token, 下次 check 重新获取
	 */
	public static void clear(Context context) {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(context);
		sp.addString(KEY_TOKEN, "");
		sp.addString(KEY_EXPIRES, "");
	}
}
