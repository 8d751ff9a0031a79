/*
 * Checks the home tab of the main screen: the shop list first drawn from the local cache, the
 * banners and navigation grid and the screens they open, the notices read state, and refresh and
 * paging against the stub server. Helpers read a shop title at a list position, tap a banner page
 * or grid item, and tell whether a tab's notices icon shows the read drawable. Server data is
 * edited under the server's lock, with a newer update_time so that a refresh takes the change.
 * Later tests check that fewer banners shrink the pager and its dots, and that a banner's coupon
 * screen shows its shop and dials it.
 */
package com.bravalio.poly.module.home.fragment0;

import static com.bravalio.poly.module.home.MainActivityTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.dao.HomeDAO;
import com.bravalio.poly.modal.CouponLiteModal;
import com.bravalio.poly.module.home.MainActivity;
import com.bravalio.poly.module.home.fragment1.CrowdfundingDetailActivity;
import com.bravalio.poly.module.notice.NoticeActivity;
import com.bravalio.poly.module.personal.invitation.VisitorActivity;
import com.bravalio.poly.module.webview.RepairWebActivity;
import com.bravalio.poly.module.webview.SuperWebActivity;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;
import com.bravalio.poly.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTestSupport {

	private static String title(ListView lv, int position) {
		// Only shop positions hold CouponLiteModal items, so callers pass shop positions only.
		return ((CouponLiteModal) lv.getItemAtPosition(position)).getTitle();
	}

	private static Intent tapBanner(MainActivity main, int page) {
		ViewPager vp = main.findViewById(R.id.viewPager);
		((View) vp.getAdapter().instantiateItem(vp, page)).performClick();
		return nextStarted();
	}

	private static void tapNavigation(MainActivity main, int item) {
		GridView grid = main.findViewById(R.id.sildeshow_grid);
		grid.getChildAt(item).findViewById(R.id.gv_item_slideshow_img).performClick();
	}

	/** Whether the notices icon of the tab holding the given list shows "all read". */
	private static boolean read(MainActivity main, int tab) {
		View tabRoot = main.findViewById(tab);
		// Climbs from the list to the first ancestor that holds a notices button, which belongs to
		// that tab.
		while (tabRoot.findViewById(R.id.msg_btn) == null)
			tabRoot = (View) tabRoot.getParent();
		// Read means the button's background was created from res_message_icon; any other drawable
		// counts as unread.
		return shadowOf(tabRoot.findViewById(R.id.msg_btn).getBackground()).getCreatedFromResId() == R.drawable.res_message_icon;
	}

	@Test
	public void cachedShopsRefreshMoreBannersNavigationAndNotices() throws Exception {
		signIn("13800000001", "123456");
		// Notices start as unread, so the later taps can be seen to change them.
		CommonUtils.setMsgStatus(RuntimeEnvironment.getApplication(), false);
		final MainActivity main = openMain();
		PullToRefreshListView ptr = main.findViewById(R.id.refreshList);
		final ListView lv = ptr.getRefreshableView();
		assertEquals("碧水花园", ((TextView) main.findViewById(R.id.txtHeaderText)).getText().toString());
		assertEquals(2 + 2 + 1, lv.getCount()); // list hint, banners + grid, 2 cached shops, footer hint
		// The first cached shop sits at position 2.
		assertEquals("鲜果屋", title(lv, 2));

		// banners other than the first open their pages (web page, crowdfunding detail)
		assertEquals(server.url() + "/page/activity?id=1", tapBanner(main, 0).getStringExtra("web_url"));
		Intent zc = tapBanner(main, 1);
		assertEquals(CrowdfundingDetailActivity.class.getName(), zc.getComponent().getClassName());
		assertEquals("1", zc.getStringExtra("id"));

		// navigation grid: repair, visitor, distribution tab, notices, web page
		tapNavigation(main, 0);
		assertEquals(server.url() + "/poly.php/Repair/index?uid=1", waitForStart(RepairWebActivity.class).getStringExtra("web_url"));
		tapNavigation(main, 1);
		waitForStart(VisitorActivity.class);
		tapNavigation(main, 2);
		waitFor(() -> main.findViewById(R.id.frgment_01_ptrlv) != null && main.findViewById(R.id.frgment_01_ptrlv).isShown());
		main.findViewById(R.id.rbHome).performClick();
		waitFor(() -> lv.isShown());
		assertFalse(read(main, R.id.refreshList) || read(main, R.id.frgment_01_ptrlv));
		tapNavigation(main, 3);
		waitForStart(NoticeActivity.class);
		// Opening notices from the grid marks both tabs read at once.
		assertTrue(read(main, R.id.refreshList) && read(main, R.id.frgment_01_ptrlv));
		tapNavigation(main, 4);
		assertEquals(server.url() + "/page/activity?id=3", waitForStart(SuperWebActivity.class).getStringExtra("web_url"));

		// the notices button marks every tab read
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("not_read"));
		waitFor(() -> !read(main, R.id.frgment_01_ptrlv));
		main.findViewById(R.id.msg_btn).performClick();
		waitForStart(NoticeActivity.class);
		assertTrue(read(main, R.id.refreshList) && read(main, R.id.frgment_01_ptrlv));

		// pull down: changed shops replace the list and the cache; pull up: the next page of shops
		synchronized (server) {
			JSONObject shop = server.data().getJSONArray("shops").getJSONObject(0);
			shop.put("title", "鲜果屋新店");
			shop.put("update_time", System.currentTimeMillis() / 1000);
		}
		pull(ptr, true);
		// The refreshed title appears in the list and also replaces the first cached row.
		assertEquals("鲜果屋新店", title(lv, 2));
		assertEquals("鲜果屋新店", HomeDAO.getInstance(main).queryAll().get(0).getTitle());
		pull(ptr, false);
		// Page 2 adds one shop: 2 + 3 + 1 = 6 rows, with the new shop at position 4.
		assertEquals(2 + 3 + 1, lv.getCount());
		assertEquals("邻里便利店", title(lv, 4));
		pull(ptr, false);
		// A third page brings nothing, so a toast appears and the count stays at 6.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(2 + 3 + 1, lv.getCount());
		// another change: the refresh starts again at the first page, so page 2 follows it
		synchronized (server) {
			// update_time is set one second later than the earlier change, so this change is newer
			// even if both happen within the same second.
			server.data().getJSONArray("shops").getJSONObject(0).put("update_time", System.currentTimeMillis() / 1000 + 1);
		}
		pull(ptr, true);
		// The refresh goes back to page 1 and 5 rows, and the next pull up loads page 2 again.
		assertEquals(2 + 2 + 1, lv.getCount());
		pull(ptr, false);
		assertEquals("邻里便利店", title(lv, 4));

		// a shop opens its coupon
		lv.performItemClick(null, 2, 2);
		assertEquals("1", waitForStart(CouponDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void fewerBannersAfterARefresh() throws Exception {
		signIn("13800000001", "123456");
		MainActivity main = openMain();
		ViewPager vp = main.findViewById(R.id.viewPager);
		assertEquals(3, vp.getAdapter().getCount());
		synchronized (server) {
			// Removes the third banner and bumps the first one's update_time so the refresh takes
			// the shorter list.
			server.data().getJSONArray("flash").remove(2);
			server.data().getJSONArray("flash").getJSONObject(0).put("update_time", System.currentTimeMillis() / 1000);
		}
		pull((PullToRefreshListView) main.findViewById(R.id.refreshList), true);
		assertEquals(2, vp.getAdapter().getCount());
		// The indicator dots are rebuilt to match the two remaining banners.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.dotLayout)).getChildCount());
	}

	@Test
	public void couponFromItsBannerAndCallingTheShop() throws Exception {
		signIn("13800000001", "123456");
		// The third banner, page 2, starts the coupon screen, which is built from that Intent.
		Intent i = tapBanner(openMain(), 2);
		final CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class, i).setup().get();
		final TextView name = coupon.findViewById(R.id.txtShopName);
		waitFor(() -> "洁净洗衣".equals(name.getText().toString()));
		assertEquals("碧水花园商业街3号", ((TextView) coupon.findViewById(R.id.textView3)).getText().toString());
		assertEquals(server.url() + "/page/shop?id=2", shadowOf((WebView) coupon.findViewById(R.id.description_wv)).getLastLoadedUrl());
		coupon.findViewById(R.id.imageButton1).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://0755-86001002", dial.getDataString());
		coupon.findViewById(R.id.top_back_btn).performClick();
		assertTrue(coupon.isFinishing());
	}
}
