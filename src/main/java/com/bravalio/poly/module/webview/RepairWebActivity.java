/*
 * Repair page that reuses the parent's web view and bridge and adds a title bar action. The action
 * passes a repair form URL containing __UID__ through HttpUtils.changeUrlToMyUrl and loads the
 * result in the same view.
 */
package com.bravalio.poly.module.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bravalio.poly.R;
import com.bravalio.poly.utils.CommonUtils;
import com.bravalio.poly.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 报修页面
 */
@SuppressLint("InflateParams")
public class RepairWebActivity extends CommonWebViewActivity {
	protected static final int FILECHOOSER_RESULTCODE = 0;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate, which is where the parent creates the WebView; this field
		// hides the parent's private field of the same name.
		this.webview = this.getWebView();
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.loadUrl(HttpUtils
						.changeUrlToMyUrl("http://www.service-host.example//poly.php/Repair/addRepair?uid=__UID__"));
			}

		};
		CommonUtils.configTitle(this, R.id.bar_title_tv, "保修", "我要报修",
				clickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
