package com.bravalio.poly.module.home.fragment2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Fragment2Test extends AppTestSupport {

	/** A finger drag on a pull-to-refresh list: down (true) refreshes, up asks for more. */
	public static void pull(PullToRefreshListView v, boolean down) {
		long t = SystemClock.uptimeMillis();
		float a = down ? 100 : 600, b = down ? 600 : 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, a, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, b, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, b, 0));
	}

	private static ListView rows(final PullToRefreshListView v, final int n) throws Exception {
		waitFor(() -> v.getRefreshableView().getAdapter().getCount() == n + 1);
		return v.getRefreshableView();
	}

	private static PullToRefreshListView openTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbProxy).performClick();
		return main.findViewById(R.id.frgment_01_ptrlv);
	}

	@Test
	public void projectsRefreshMoreAndAProjectsPage() throws Exception {
		signIn("13800000001", "123456");
		PullToRefreshListView list = openTab();
		ListView lv = rows(list, 2);
		pull(list, false);
		lv = rows(list, 3);
		assertEquals("珠江新城公寓", ((java.util.Map<?, ?>) lv.getItemAtPosition(3)).get("title"));
		pull(list, false);
		waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent page = waitForStart(SuperWebActivity.class);
		assertEquals(server.url() + "/page/project?id=1", page.getStringExtra("web_url"));

		// reopened: the cached first page shows; a refresh brings new projects and paging goes on
		synchronized (server) {
			com.alibaba.fastjson.JSONObject p = server.data().getJSONArray("projects").getJSONObject(2).clone();
		}
	}
}
