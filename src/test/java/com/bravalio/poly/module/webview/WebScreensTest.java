package com.bravalio.poly.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.WeiXinHelper;
import com.bravalio.poly.utils.TokenUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web container's page, menu, upload and WeChat binding, and the two web screens started by intent. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppTestSupport {

	private static final String PAGE = "http://www.api-host.example//API/mine/about?uid=1";

	@Before
	public void signInFirst() throws Exception {
		// Runs before every test, so each one starts signed in and with WeiXinHelper.API set for
		// the WeChat checks.
		signIn("13800000001", "123456");
		WeiXinHelper.registerAppToWeiXin();
	}

	@Test
	public void containerShowsThePageMenuUploadsAFileAndBindsWeChat() throws Exception {
		SuperWebActivity web = Robolectric.buildActivity(SuperWebActivity.class, new Intent().putExtra("web_url", PAGE)).setup().get();
		WebView wv = web.getWebView();
		assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		ProgressBar bar = web.findViewById(R.id.common_webview_progress_bar);
		// The chrome client is called directly, as the WebView would call it while loading. At 40
		// the bar shows that value; at 100 it is expected to be GONE.
		chrome.onProgressChanged(wv, 40);
		assertEquals(40, bar.getProgress());
		chrome.onReceivedTitle(wv, "关于我们");
		chrome.onProgressChanged(wv, 100);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.bar_title_tv)).getText().toString());

		View menu = web.getPopupWindow().getContentView();
		// The menu's views are clicked without showing the popup. The shadow counts reloads, so
		// one click should give exactly one.
		menu.findViewById(R.id.refresh_tv).performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		menu.findViewById(R.id.open_browser_tv).performClick();
		// Opening in a browser is expected as an ACTION_VIEW intent for the page's own URL.
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(PAGE, browser.getDataString());

		final List<Uri> chosen = new ArrayList<Uri>();
		// Each chooser result is recorded through its first Uri, so each pick adds one entry to
		// chosen.
		ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				chosen.add(value[0]);
			}
		};
		Uri picture = Uri.parse("content://media/external/images/1");
		chrome.onShowFileChooser(wv, page, null);
		// The view with id select_upload_camera is expected to open the content picker
		// (ACTION_GET_CONTENT). The one with id select_upload_photo is expected to open the camera
		// (ACTION_IMAGE_CAPTURE).
		ShadowDialog.getLatestDialog().findViewById(R.id.select_upload_camera).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The picked content Uri is expected to reach the page unchanged, as chosen.get(0).
		shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
		chrome.onShowFileChooser(wv, page, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_upload_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The camera result carries a 4x4 bitmap under "data", the thumbnail extra of
		// ACTION_IMAGE_CAPTURE. The screen is expected to write it to a file and pass that file's
		// Uri, hence the non-empty length check.
		shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(picture, chosen.get(0));
		assertTrue(new File(chosen.get(1).getPath()).length() > 0);

		// The broadcast carries the open id, token and union id that a WeChat login gives. The
		// screen is expected to send them to the server's binding call.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WEIXIN_LOGIN").putExtra("open_id", "oWX1")
				.putExtra("access_token", "wx-token").putExtra("unionid", "u1"));
		final WXAPIFactory.Recorder wx = (WXAPIFactory.Recorder) WeiXinHelper.API;
		// waitFor polls until the Recorder has counted one openWXApp call. The screen is expected
		// to make that call after binding succeeds and before the toast is checked.
		waitFor(() -> wx.openCount == 1);
		assertEquals("绑定成功,请关注公众号", ShadowToast.getTextOfLatestToast());
		// data() is read under the server's lock, as it asks. Its setting_weixin_to_user_info
		// route stores open_id as user_open_id on the user.
		synchronized (server) {
			assertEquals("oWX1", server.data().getJSONArray("users").getJSONObject(0).getString("user_open_id"));
		}
	}

	@Test
	public void quanMinAndWebActivity2LoadTheirPages() throws Exception {
		// No extras are needed; the screen is expected to build its URL from uid 1, the current
		// access token and type 7.
		QuanMinWebActivity quanmin = Robolectric.buildActivity(QuanMinWebActivity.class, new Intent()).setup().get();
		assertEquals("https://www.poly.example//API/mine/document?uid=1&access_token=" + TokenUtils.getAccessToken(quanmin) + "&type=7",
				shadowOf((WebView) quanmin.findViewById(R.id.repair_web_wv)).getLastLoadedUrl());
		// The right button is expected to finish the screen and send a "crowdfunding" broadcast,
		// taken as the last one the application sent.
		quanmin.findViewById(R.id.bar_right_top_btn).performClick();
		assertTrue(quanmin.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("crowdfunding", sent.get(sent.size() - 1).getAction());

		String url = "http://www.app-host.example/page/activity";
		WebActivity2 web2 = Robolectric.buildActivity(WebActivity2.class, new Intent().putExtra("web_url", url)).setup().get();
		WebView wv = web2.findViewById(R.id.webview_wv);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "社区活动");
		assertEquals("社区活动", ((TextView) web2.findViewById(R.id.bar_title_tv)).getText().toString());
	}

	@Test
	public void aPhoneLinkWithNoDialerLeavesThePageOpen() throws Exception {
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// no activity resolves, so no dialer is found. The client must still report the tel: URL
		// as handled and leave the screen open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		QuanMinWebActivity quanmin = Robolectric.buildActivity(QuanMinWebActivity.class, new Intent()).setup().get();
		WebView wv = quanmin.findViewById(R.id.repair_web_wv);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4008001234"));
		assertFalse(quanmin.isFinishing());
	}
}
