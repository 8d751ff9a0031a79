/*
 * Drives the crowdfunding tab and its screens against the test server held by AppTestSupport. It
 * covers the list's paging and refresh rules, banner and row taps, and the detail screen. It
 * checks that a support updates the screen, the server and the local cache together, that a
 * refused support closes its dialog, that a stopped server leaves the cached detail, and that the
 * pay screen's cancel works. The helpers read list rows as maps and detail fields as text, and
 * detail opens the detail screen for an id and waits until its description is filled. Each read or
 * change of server.data() here is done while holding the server's lock.
 */
package com.bravalio.poly.module.home.fragment1;

import static com.bravalio.poly.module.home.MainActivityTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.ZhongChouDao;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrowdfundingTest extends AppTestSupport {

	/**
	 * Adapter items are maps keyed by field name; positions count the list's own hint and banner
	 * rows, so the first project sits at position 2.
	 */
	private static Object field(ListView lv, int position, String key) {
		return ((Map<?, ?>) lv.getItemAtPosition(position)).get(key);
	}

	private static String text(CrowdfundingDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private CrowdfundingDetailActivity detail(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CrowdfundingDetailActivity.class).putExtra("id", id);
		// setup() takes the screen through create, start and resume; a filled description is the
		// sign the detail has loaded, so callers read fields only after this returns.
		final CrowdfundingDetailActivity a = Robolectric.buildActivity(CrowdfundingDetailActivity.class, i).setup().get();
		waitFor(() -> text(a, R.id.description_tv).length() > 0);
		return a;
	}

	@Test
	public void listMoreRefreshBannersThenDetailAndSupport() throws Exception {
		signIn("13800000001", "123456");
		final MainActivity main = openMain();
		main.findViewById(R.id.rbZhongchou).performClick();
		// The tab's list can be looked up only once the fragment's view exists after the tab
		// switch.
		waitFor(() -> main.findViewById(R.id.frgment_02_ptrlv) != null);
		PullToRefreshListView ptr = main.findViewById(R.id.frgment_02_ptrlv);
		final ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getCount() == 2 + 2 + 1); // list hint, banners, first page, footer hint
		assertEquals("小区儿童乐园翻新", field(lv, 2, "title"));
		// getView with no recycled view builds a fresh row; 30人 is the count shown for the first
		// project.
		assertEquals("30人", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.part_02_tv)).getText().toString());
		// a row of a head-count project, reused for a money project, shows its amount and supporters again
		View row = lv.getAdapter().getView(2, lv.getAdapter().getView(3, null, lv), lv);
		// Binding onto a recycled row has to set visibility and labels on every call, not only
		// when a row is first inflated, or the row keeps the other project's layout.
		assertEquals(View.VISIBLE, row.findViewById(R.id.part_01_ll).getVisibility());
		assertEquals("支持者", ((TextView) row.findViewById(R.id.part_02_name_tv)).getText().toString());
		pull(ptr, false);
		// Load-more appends page 2's single project: 2 hint and banner rows, 3 projects, 1 footer
		// row.
		assertEquals(2 + 3 + 1, lv.getCount());
		assertEquals("楼道绿植认养", field(lv, 4, "title"));
		pull(ptr, true); // nothing changed since the stored update time: the list stays
		assertEquals(2 + 3 + 1, lv.getCount());
		// A further load-more finds no next page and only shows the no-more-data toast.
		pull(ptr, false);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// a change: the refresh starts again at the first page, so page 2 follows it
		synchronized (server) {
			// Seconds since the epoch, newer than any update time the app stored, so the next
			// refresh sees a change.
			server.data().getJSONArray("zhongchou").getJSONObject(0).put("update_time", System.currentTimeMillis() / 1000);
		}
		pull(ptr, true);
		// The refresh replaces the list with page 1 alone, dropping the appended project, so the
		// count is back to 2 + 2 + 1.
		assertEquals(2 + 2 + 1, lv.getCount());
		pull(ptr, false);
		assertEquals("楼道绿植认养", field(lv, 4, "title"));

		// a banner other than the first opens its page
		ViewPager vp = main.findViewById(R.id.shuffling_vp);
		((View) vp.getAdapter().instantiateItem(vp, 1)).performClick();
		// Banner index 1 leads to activity id 2 in the web_url extra of the started screen.
		assertEquals(server.url() + "/page/activity?id=2", waitForStart(SuperWebActivity.class).getStringExtra("web_url"));
		// Position 2 is the first project, whose id 1 goes into the detail screen's id extra.
		lv.performItemClick(null, 2, 2);
		Intent open = waitForStart(CrowdfundingDetailActivity.class);
		assertEquals("1", open.getStringExtra("id"));

		// detail, then a support: the current amount goes up by one, as on the server and in the list's cache
		final CrowdfundingDetailActivity a = detail("1");
		assertEquals("小区儿童乐园翻新", text(a, R.id.description_tv));
		assertEquals("3000元", text(a, R.id.part_00_tv));
		assertEquals("10000元", text(a, R.id.part_01_tv));
		// 30% is 3000 out of 10000, shown with a trailing space.
		assertEquals("30% ", text(a, R.id.part_02_tv));
		assertEquals(server.url() + "/page/zhongchou?id=1", shadowOf((WebView) a.findViewById(R.id.content_wv)).getLastLoadedUrl());
		a.findViewById(R.id.support_tv).performClick();
		waitFor(() -> "已支持".equals(text(a, R.id.support_tv)));
		// 3000 plus the one unit a support adds gives 3001.
		assertEquals("3001元", text(a, R.id.part_00_tv));
		// After a support the button stops being clickable, so a second tap cannot send again.
		assertFalse(a.findViewById(R.id.support_tv).isClickable());
		synchronized (server) {
			assertEquals(3001, server.data().getJSONArray("zhongchou").getJSONObject(0).getIntValue("current_money"));
		}
		// Entry 0 of the crowdfunding cache is project 1; assertEquals boxes 3001 as an Integer,
		// so the cached amount must be an Integer, while is_support is the string 1.
		Map<String, Object> cached = ZhongChouDao.getInstance(a).queryAll().get(0);
		assertEquals(3001, cached.get("current_money"));
		assertEquals("1", cached.get("is_support"));
	}

	@Test
	public void aRefusedSupportClosesTheLoadingDialog() throws Exception {
		signIn("13800000001", "123456");
		CrowdfundingDetailActivity a = detail("1");
		synchronized (server) { // supported meanwhile from another phone
			server.data().getJSONArray("zhongchou").getJSONObject(0).getJSONArray("supporters").add("1");
		}
		// With supporter 1 already on the server the support is refused; the test expects the
		// refusal toast and then a dismissed loading dialog rather than one left open.
		a.findViewById(R.id.support_tv).performClick();
		awaitToast("您已经支持过该项目");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailFromTheCacheWhenTheServerCannotBeReached() throws Exception {
		signIn("13800000001", "123456");
		// This first load, while the server runs, stores project 2 in the cache that the second
		// load falls back on after stop().
		detail("2");
		server.stop();
		CrowdfundingDetailActivity a = detail("2");
		assertEquals("周末电影夜", text(a, R.id.description_tv));
		assertEquals("12人", text(a, R.id.part_00_tv));
		// Project 2 counts heads, so the label reads as a supporter count and the price view is
		// hidden but keeps its space, INVISIBLE rather than GONE.
		assertEquals("已支持人数", text(a, R.id.a_tv));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.price_tv).getVisibility());
	}

	@Test
	public void payScreenByIntentAndCancel() {
		// Built with no intent extras at all, so these checks hold for the screen's defaults.
		CrowdfundingPayActivity pay = Robolectric.buildActivity(CrowdfundingPayActivity.class).setup().get();
		assertEquals("确认支付", ((TextView) pay.findViewById(R.id.bar_title_tv)).getText().toString());
		assertEquals("确认支付", ((TextView) pay.findViewById(R.id.next_step_tv)).getText().toString());
		pay.findViewById(R.id.cancle_tv).performClick();
		assertTrue(pay.isFinishing());
	}
}
