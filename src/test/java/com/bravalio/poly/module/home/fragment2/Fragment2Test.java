package com.bravalio.poly.module.home.fragment2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.home.MainActivityTest;
import com.bravalio.poly.module.notice.NoticeActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Fragment2Test extends AppTestSupport {

	/** The rows shown (between the list's own header and footer rows), once there are n of them. */
	public static ListView rows(final PullToRefreshListView v, final int n) throws Exception {
		waitFor(() -> v.getRefreshableView().getCount() == n + 2);
		return v.getRefreshableView();
	}

	/** Pull-up at the end of a list that has all its rows: the app says there is no more. */
	public static void noMore(PullToRefreshListView v) throws Exception {
		ShadowToast.reset();
		pull(v, false);
		awaitToast("没有更多数据了");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static Object title(ListView lv, int position) {
		return ((Map<?, ?>) lv.getItemAtPosition(position)).get("title");
	}

	/** The main screen on its distribution tab. */
	public static MainActivity openTab() {
		MainActivity main = MainActivityTest.openMain();
		main.findViewById(R.id.rbProxy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void projectsRefreshMoreAndAProjectsPage() throws Exception {
		signIn("13800000001", "123456");
		final PullToRefreshListView list = openTab().findViewById(R.id.frgment_01_ptrlv);
		rows(list, 2);
		pull(list, false);
		ListView lv = rows(list, 3);
		assertEquals("碧水花园二期", title(lv, 1));
		assertEquals("珠江新城公寓", title(lv, 3));
		noMore(list);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		SuperWebActivity page = Robolectric.buildActivity(SuperWebActivity.class, waitForStart(SuperWebActivity.class)).setup().get();
		assertEquals(server.url() + "/page/project?id=1", shadowOf(page.getWebView()).getLastLoadedUrl());

		// nothing new: a refresh shows the stored first page; later a refresh brings a new project, and paging goes on
		pull(list, true);
		rows(list, 2);
		synchronized (server) {
			JSONObject p = (JSONObject) server.data().getJSONArray("projects").getJSONObject(2).clone();
			p.put("id", "4");
			p.put("title", "新项目");
			p.put("update_time", System.currentTimeMillis() / 1000);
			server.data().getJSONArray("projects").add(0, p);
		}
		pull(list, true);
		waitFor(() -> "新项目".equals(title(list.getRefreshableView(), 1)));
		pull(list, false);
		assertEquals("珠江新城公寓", title(rows(list, 4), 4));
		noMore(list);
	}

	@Test
	public void aClosedMainScreenNoLongerHearsTheNoticesButton() throws Exception {
		signIn("13800000001", "123456");
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		closed.get().findViewById(R.id.rbProxy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		closed.pause().stop().destroy();
		openTab().findViewById(R.id.msg_btn).performClick(); // tells every tab the notices are read
		waitForStart(NoticeActivity.class);
	}
}
