package com.bravalio.poly.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONObject;
import com.bravalio.poly.R;
import com.bravalio.poly.photoview.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewClientTest {

	@Test
	public void webPageCallsTheScreensHandlersByName() throws Exception {
		StubServer server = StubServer.start(0); // the screen checks its token on resume
		System.setProperty("poly.server", server.url());
		CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class,
				new Intent().putExtra("web_url", "http://page.example/")).setup().get();
		WVJBWebViewClient bridge = (WVJBWebViewClient) shadowOf(activity.getWebView()).getJavascriptInterface("_WVJB");
		bridge.send("hideOptionMenu", null, "");
		bridge.send("previewImage", "{\"urls\":[\"http://img.example/1.jpg\",\"http://img.example/2.jpg\"],"
				+ "\"current\":\"http://img.example/2.jpg\"}", "");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.INVISIBLE, activity.findViewById(R.id.bar_right_top_ly).getVisibility());
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("http://img.example/1.jpg", preview.getStringArrayListExtra("urls").get(0));
		assertEquals("http://img.example/2.jpg", preview.getStringExtra("current"));
		server.stop();
	}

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
