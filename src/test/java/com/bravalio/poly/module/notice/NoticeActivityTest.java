/*
 * Loads the notices screen and opens a notice from its list. It then checks that a refresh keeps
 * the cached first page, both when nothing is newer and when the server has been stopped.
 */
package com.bravalio.poly.module.notice;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest extends AppTestSupport {

	@Test
	public void noticesAPageAndTheCacheOnceOnAnEmptyOrFailedReply() throws Exception {
		signIn("13800000001", "123456");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		PullToRefreshListView ptr = notices.findViewById(R.id.notice_ptrlv);
		final ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getCount() == 1 + 2 + 1); // hint rows around the first page
		// Position 1 is the first notice, right after the single hint row.
		assertEquals("停水通知", ((Map<?, ?>) lv.getItemAtPosition(1)).get("title"));
		// Position 2, the second notice, opens the page with id=2.
		lv.performItemClick(null, 2, 2);
		assertEquals(server.url() + "/page/notice?id=2", waitForStart(SuperWebActivity.class).getStringExtra("web_url"));

		pull(ptr, true); // nothing new since the cached update time
		assertEquals(1 + 2 + 1, lv.getCount());
		server.stop();
		// With the server stopped the refresh fails, and the list still holds the cached page.
		pull(ptr, true);
		assertEquals(1 + 2 + 1, lv.getCount());
		assertEquals("电梯年检", ((Map<?, ?>) lv.getItemAtPosition(2)).get("title"));
	}
}
