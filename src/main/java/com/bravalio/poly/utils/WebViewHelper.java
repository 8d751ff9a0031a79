package com.bravalio.poly.utils;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravalio.poly.PolyApplication;

/**
 * 应用内网页的统一设置
 */
public class WebViewHelper {

	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebViewSettings(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUserAgentString(PolyApplication.USER_AGENT);
	}
}
