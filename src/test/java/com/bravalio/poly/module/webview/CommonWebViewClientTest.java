package com.bravalio.poly.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewClientTest {

	@Test
	public void pageCallsAHandlerByNameOnTheMainThread() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WebView webView = new WebView(activity);
		ProgressBar bar = new ProgressBar(activity);
		CommonWebViewClient client = new CommonWebViewClient(webView, activity, bar);
		final List<Object> got = new ArrayList<Object>();
		client.register("previewImage", new WVJBWebViewClient.WVJBHandler() {
			public void request(Object data, WVJBWebViewClient.WVJBResponseCallback cb) {
				got.add(data);
				got.add(Thread.currentThread());
				cb.callback("ok");
			}
		});
		client.onPageFinished(webView, "http://page.example/");
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("window.WebViewJavascriptBridge="));

		final WVJBWebViewClient bridge = (WVJBWebViewClient) shadowOf(webView).getJavascriptInterface("_WVJB");
		Thread js = new Thread() {
			public void run() {
				bridge.send("unknown", "{}", "");
				bridge.send("previewImage", "{\"current\":\"u1\"}", "cb1");
			}
		};
		js.start();
		js.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, got.size());
		assertEquals("u1", ((JSONObject) got.get(0)).getString("current"));
		assertSame(Looper.getMainLooper().getThread(), got.get(1));
		assertEquals("javascript:WebViewJavascriptBridge._reply('cb1',\"ok\")", shadowOf(webView).getLastLoadedUrl());
	}
}
