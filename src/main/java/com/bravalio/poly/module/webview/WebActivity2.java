/*
 * Opens the address passed in the "web_url" intent extra in a WebView under a title bar, with the
 * right-hand button hidden. Link handling, progress display and title updates work as in the other
 * web screen: other links reload in place, mail and phone links go to other apps, and the page
 * title replaces the bar text. Here the clients are set before the first load, so the first page's
 * progress and title also reach the bar. The back key returns through web history until none is
 * left and then closes the activity. Resume and pause are reported to the analytics agent.
 */
package com.bravalio.poly.module.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.WebViewHelper;
import com.umeng.analytics.MobclickAgent;

public class WebActivity2 extends BaseActivity {

	private ProgressBar web_2_pb;
	private WebView webview_wv;
	/**
	 * Starts empty, so the bar stays blank until the page reports its title.
	 */
	private String title = "";
	private String webURL;
	private TextView bar_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestFeature before setContentView and throws if it comes later.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_web_2);
		initView();
	}

	private void initView() {
		bar_title_tv = $(R.id.bar_title_tv);
		bar_title_tv.setText(title);
		$(R.id.bar_right_top_btn).setVisibility(View.GONE);
		$(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		web_2_pb = $(R.id.web_2_pb);
		webview_wv = $(R.id.webview_wv);
		WebViewHelper.setWebViewSettings(webview_wv);
		webview_wv.setWebViewClient(new WebViewClient() {
			// mailto: and tel: links are handed to another app, if one is installed. Every other
			// link is reloaded in this view with the bar shown. Returning true stops the WebView
			// from loading the link a second time.
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						WebActivity2.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					// Shows the bar again, since it was hidden when the previous page reached 100.
					web_2_pb.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}
		});

		webview_wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and other values fill it, so 60 sets it to 60.
				if (newProgress == 100) {
					web_2_pb.setVisibility(View.GONE);
				} else {
					web_2_pb.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {

				bar_title_tv.setText(title);

				super.onReceivedTitle(view, title);
			}

		});

		// If the extra is missing, webURL is null and is passed on to loadUrl as is.
		webURL = getIntent().getStringExtra("web_url");
		webview_wv.loadUrl(webURL);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Returns true when the key went back in history; otherwise the base class decides.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_wv.canGoBack()) {
			webview_wv.goBack();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics record of this screen; it must stay paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	final class javaScriptInterface {

	}



}
