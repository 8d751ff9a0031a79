/*
 * Shows a marketing page in a WebView under a title bar with a back button and an action button.
 * The page address is built once in onCreate from a base URL, the current user id, an access token
 * and a fixed type parameter. While a page loads, the progress bar tracks it and the bar title
 * takes the page's own title. Links open in the same view, while mail and phone links go to other
 * apps. The action button closes the screen and sends a "crowdfunding" broadcast for any receiver
 * to handle. The back key moves back through web history before it leaves the screen.
 */
package com.bravalio.poly.module.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.poly.PolyApplication;
import com.bravalio.poly.R;
import com.bravalio.poly.base.BaseActivity;
import com.bravalio.poly.utils.TokenUtils;
import com.bravalio.poly.utils.WebViewHelper;
import com.umeng.analytics.MobclickAgent;

public class QuanMinWebActivity extends BaseActivity {
	private ProgressBar repair_web_pb;
	private WebView repair_web_wv;
	/**
	 * onCreate adds the uid value and further query parameters to this base address.
	 */
	private String Url = "https://www.poly.example//API/mine/document?uid=";
	private TextView bar_title_tv;
	private Button bar_right_top_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must hold every view id looked up below, or those lookups return null.
		setContentView(R.layout.activity_repair_web);
		bar_title_tv = $(R.id.bar_title_tv);
		bar_title_tv.setText("全民营销");
		bar_right_top_btn = $(R.id.bar_right_top_btn);
		bar_right_top_btn.setText("立即参与");
		bar_right_top_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // finish() only marks the activity to close, so the broadcast on the next line is
				 // still sent.
				 Intent in = new Intent("crowdfunding");
				 finish();
				 sendBroadcast(in);
			}
		});
		$(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		repair_web_pb = $(R.id.repair_web_pb);
		repair_web_wv = (WebView) findViewById(R.id.repair_web_wv);
		WebViewHelper.setWebViewSettings(repair_web_wv);
		// For uid 42 and token abc, the address ends in ?uid=42&access_token=abc&type=7.
		Url = Url + PolyApplication.getCurrentUID() + "&access_token="+ TokenUtils.getAccessToken( this)+ "&type=7";
		repair_web_wv.loadUrl(Url);
		repair_web_wv.setWebViewClient(new WebViewClient() {
			// mailto: and tel: links are handed to another app, if one is installed. Every other
			// link is reloaded in this view with the bar shown. Returning true stops the WebView
			// from loading the link a second time.
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						QuanMinWebActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					// The bar is shown again here because onProgressChanged hid it when the
					// previous page reached 100.
					repair_web_pb.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}
		});

		repair_web_wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and below that it shows the value, so 40 fills it to
				// 40.
				if (newProgress == 100) {
					repair_web_pb.setVisibility(View.GONE);
				} else {
					repair_web_pb.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {

				// Replaces the fixed heading with the title the page reports.
				bar_title_tv.setText(title);

				super.onReceivedTitle(view, title);
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back goes to the previous page instead of closing the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && repair_web_wv.canGoBack()) {
			repair_web_wv.goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Tells the analytics agent this screen is showing; the onPause call below ends the visit,
		// so the two must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
