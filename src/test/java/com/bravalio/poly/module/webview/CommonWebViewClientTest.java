/*
 * Drives the page-to-app JavaScript bridge from two sides. The first test starts the web screen
 * and sends named messages through the object the WebView exposes as "_WVJB". It then checks the
 * option button, the popup menu's entries, WeChat sharing through the stub's recording API, image
 * preview and closing. The second test wires the client to a bare WebView and checks two things: a
 * handler called from another thread runs on the main thread, and its answer goes back to the page
 * as a javascript: URL. Results are checked only after the main looper has been idled.
 */
package com.bravalio.poly.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.photoview.ViewPagerActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewClientTest extends AppTestSupport {

	@Test
	public void webPageCallsEachOfTheScreensHandlers() throws Exception {
		// Registering before the screen is built sets WeiXinHelper.API by the time the share
		// entries are clicked further down.
		WeiXinHelper.registerAppToWeiXin();
		SuperWebActivity activity = Robolectric.buildActivity(SuperWebActivity.class,
				new Intent().putExtra("web_url", "http://page.example/")).setup().get();
		// Calling send on this object plays the part of the page's script calling into the app.
		WVJBWebViewClient bridge = (WVJBWebViewClient) shadowOf(activity.getWebView()).getJavascriptInterface("_WVJB");
		View menu = activity.getPopupWindow().getContentView(), option = activity.findViewById(R.id.bar_right_top_ly);
		bridge.send("showOptionMenu", null, "");
		// Both messages take a JSON object with a MenuItems array. The menu checks below expect
		// "menuItem:share:timeline" to show the timeline entry and "menuItem:refresh" to hide the
		// refresh entry.
		bridge.send("showMenuItems", "{\"MenuItems\":[\"menuItem:share:appmessage\",\"menuItem:share:timeline\"]}", "");
		bridge.send("hideMenuItems", "{\"MenuItems\":[\"menuItem:refresh\"]}", "");
		// The assertions below are made only after the main looper has run its queued work, where
		// these messages are expected to take effect.
		idle();
		assertEquals(View.VISIBLE, option.getVisibility());
		assertEquals("更多", ((TextView) activity.findViewById(R.id.bar_right_top_btn)).getText().toString());
		// a finger on the option control, where its word is, opens the menu
		int[] at = new int[2];
		option.getLocationInWindow(at);
		View window = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// The touch lands at the centre of the option control, in window coordinates. It is sent
		// through the decor view so that normal hit-testing finds the control, unlike the direct
		// performClick used later.
		float x = at[0] + option.getWidth() / 2f, y = at[1] + option.getHeight() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertTrue(activity.getPopupWindow().isShowing());
		// Dismissing the menu here means the later click on the option control is what shows it
		// again.
		activity.getPopupWindow().dismiss();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.timeline_tv).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.refresh_tv).getVisibility());
		bridge.send("hideOptionMenu", null, "");
		idle();
		// INVISIBLE, not GONE, is expected, so the control still takes its space in the bar.
		assertEquals(View.INVISIBLE, option.getVisibility());

		// One template serves both shares. Title and the link's last path segment differ, so each
		// assertion can tell whose data reached the request.
		String share = "{\"title\":\"%s\",\"imgurl\":\"\",\"desc\":\"d\",\"link\":\"http://page.example/%s\"}";
		bridge.send("onMenuShareAppMessage", String.format(share, "给好友", "f"), "");
		bridge.send("onMenuShareTimeline", String.format(share, "到朋友圈", "t"), "");
		idle();
		// The cast holds because WeiXinHelper.API comes from the stub WXAPIFactory, whose Recorder
		// keeps the last request passed to sendReq.
		WXAPIFactory.Recorder wx = (WXAPIFactory.Recorder) WeiXinHelper.API;
		option.performClick();
		assertTrue(activity.getPopupWindow().isShowing());
		menu.findViewById(R.id.appmessage_tv).performClick();
		// The appmessage entry is expected to send to WXSceneSession with the
		// onMenuShareAppMessage data. The timeline entry is expected to send to WXSceneTimeline
		// with the onMenuShareTimeline data.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.lastReq.scene);
		assertEquals("给好友", wx.lastReq.message.title);
		assertEquals("http://page.example/f", wx.lastReq.message.mediaObject.webpageUrl);
		menu.findViewById(R.id.timeline_tv).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.lastReq.scene);
		assertEquals("http://page.example/t", wx.lastReq.message.mediaObject.webpageUrl);

		bridge.send("previewImage", "{\"urls\":[\"http://img.example/1.jpg\",\"http://img.example/2.jpg\"],"
				+ "\"current\":\"http://img.example/2.jpg\"}", "");
		idle();
		// Robolectric only records the started intent, so the test builds ViewPagerActivity from
		// it itself to inspect the pager.
		Intent preview = shadowOf(activity).getNextStartedActivity();
		ViewPager pager = Robolectric.buildActivity(ViewPagerActivity.class, preview).setup().get().findViewById(R.id.view_pager_vp);
		assertEquals(2, pager.getAdapter().getCount());
		// "current" names the second of the two URLs, so the pager should open at index 1.
		assertEquals(1, pager.getCurrentItem());
		bridge.send("closeWindow", null, "");
		idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Runs every task waiting on the main looper, where the bridge's handlers are expected to do
	 * their work.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageCallsAHandlerByNameOnTheMainThread() throws Exception {
		// A plain Activity and a new WebView are used, so only the client and its bridge are under
		// test, without the web screen.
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
		// onPageFinished is expected to hide the progress bar and load a javascript: URL that
		// defines window.WebViewJavascriptBridge in the page.
		client.onPageFinished(webView, "http://page.example/");
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("window.WebViewJavascriptBridge="));

		final WVJBWebViewClient bridge = (WVJBWebViewClient) shadowOf(webView).getJavascriptInterface("_WVJB");
		// send is called off the main thread, the way a WebView calls an injected JavaScript
		// interface. The "unknown" name has no handler and must not reach the previewImage one.
		Thread js = new Thread() {
			public void run() {
				bridge.send("unknown", "{}", "");
				bridge.send("previewImage", "{\"current\":\"u1\"}", "cb1");
			}
		};
		js.start();
		js.join();
		// Joining first makes sure both sends have been made. The handler is then expected to run
		// only while the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		// Two entries, the data and the thread, come from the single previewImage call; the
		// unknown name added nothing.
		assertEquals(2, got.size());
		// The JSON text is expected to arrive at the handler already parsed into a JSONObject.
		assertEquals("u1", ((JSONObject) got.get(0)).getString("current"));
		assertSame(Looper.getMainLooper().getThread(), got.get(1));
		// The callback id "cb1" and the JSON-quoted reply "ok" go back to the page through
		// WebViewJavascriptBridge._reply.
		assertEquals("javascript:WebViewJavascriptBridge._reply('cb1',\"ok\")", shadowOf(webView).getLastLoadedUrl());
	}
}
