/*
 * Adds a progress bar to the bridge client: the bar is shown when a page starts and hidden when it
 * finishes, before the superclass injects the bridge script. The bar is only toggled and is never
 * given a progress value.
 */
package com.bravalio.poly.module.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 容器浏览器的WebViewClient：带JS桥，页面开始加载时显示进度条，加载完成时隐藏。
 */
public class CommonWebViewClient extends WVJBWebViewClient {

	private final ProgressBar progressBar;

	public CommonWebViewClient(WebView webView, Activity activity, ProgressBar progressBar) {
		super(webView, activity);
		this.progressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}
}
