package com.bravalio.poly.utils;

import com.bravalio.poly.PolyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * 所有接口请求共用一个 AsyncHttpClient. 设置了系统属性 poly.server (如 http://127.0.0.1:8090) 时,
 * 每个请求地址的协议、主机和端口换成它, 路径和参数照旧.
 */
public class HttpUtils {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		client.setUserAgent(PolyApplication.USER_AGENT);
		client.get(toServer(url), new RequestParams(params), handler);
	}

	public static void post(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		client.setUserAgent(PolyApplication.USER_AGENT);
		client.post(toServer(url), new RequestParams(params), handler);
	}

	/**
	 * 把地址里的 __UID__ 换成当前用户的 uid
	 */
	public static String changeUrlToMyUrl(String url) {
		return url.replace("__UID__", PolyApplication.getCurrentUID());
	}

	/**
	 * poly.server 设置时换掉地址的协议、主机和端口, 否则原样返回
	 */
	public static String toServer(String url) {
		String server = System.getProperty("poly.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
	}
}
