/*
 * Checks the customer list on the second main tab and one customer's detail timeline, and provides
 * the row readers the commission test reuses. texts reads several views under one root into a
 * single "|"-joined string, with "-" for hidden ones; event and client apply it to one adapter row
 * of the timeline and client layouts. The test pages through the list, changes a customer on the
 * server and refreshes, then opens the first customer's detail.
 */
package com.bravalio.poly.module.customer;

import static com.bravalio.poly.module.home.fragment2.Fragment2Test.noMore;
import static com.bravalio.poly.module.home.fragment2.Fragment2Test.openTab;
import static com.bravalio.poly.module.home.fragment2.Fragment2Test.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravalio.poly.AppTestSupport;
import com.bravalio.poly.R;
import com.bravalio.poly.pulltorefresh.PullToRefreshListView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest extends AppTestSupport {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The texts of the views with these ids under v, joined by "|" ("-" for one hidden within v). */
	public static String texts(View v, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			View t = v.findViewById(id);
			boolean shown = true;
			// Walks from the found view up to v, so a view counts as hidden if it or any ancestor
			// below v is not VISIBLE; v's own visibility is ignored.
			for (View u = t; u != v; u = (View) u.getParent()) {
				shown &= u.getVisibility() == View.VISIBLE;
			}
			// For example, three ids where the middle one sits in a GONE container give "a|-|c".
			s.append(s.length() > 0 ? "|" : "").append(shown ? ((TextView) t).getText() : "-");
		}
		return s.toString();
	}

	/** A timeline row as the list draws it: year header, date, what happened. */
	public static String event(ListView lv, int position) {
		// getView with no view to recycle inflates a fresh row, so the texts come from the
		// adapter's data for that position, not from what is on screen.
		return texts(lv.getAdapter().getView(position, null, lv), R.id.timeline_year_tv, R.id.timeline_date_tv, R.id.timeline_summary_tv);
	}

	/** A client row as the list draws it: name, mobile, status. */
	public static String client(ListView lv, int position) {
		return texts(lv.getAdapter().getView(position, null, lv), R.id.recommond_name_tv, R.id.recommond_phone_tv, R.id.recommond_tv);
	}

	@Test
	public void clientsWithStatusRefreshMoreAndAClientsTimeline() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		signIn("13800000001", "123456");
		openTab().findViewById(R.id.fragment_top_01_tv).performClick();
		CustomerActivity c = Robolectric.buildActivity(CustomerActivity.class, waitForStart(CustomerActivity.class)).setup().get();
		PullToRefreshListView list = c.findViewById(R.id.customer_ptrlv);
		// Clients are read from position 1 on, so position 0 holds something other than a client.
		ListView lv = rows(list, 2);
		assertEquals("孙丽|13900000001|成交", client(lv, 1));
		assertEquals("钱斌|13900000002|推荐", client(lv, 2));
		pull(list, false);
		assertEquals("吴昊|13900000003|审核中", client(rows(list, 3), 3));
		noMore(list);

		// nothing new: a refresh shows the stored first page; later the server has news
		pull(list, true);
		// A refresh drops back to the first page of two clients.
		rows(list, 2);
		// The change is made under the server's lock, and a newer update_time in seconds is what
		// lets the next refresh pick it up.
		synchronized (server) {
			JSONObject wu = server.data().getJSONArray("customers").getJSONObject(2);
			wu.put("status", "100");
			wu.put("update_time", System.currentTimeMillis() / 1000);
		}
		pull(list, true);
		rows(list, 2);
		pull(list, false);
		// The new status code 100 shows as 推荐.
		assertEquals("吴昊|13900000003|推荐", client(rows(list, 3), 3));
		noMore(list);

		// The status text of the first client row opens that customer's detail.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.recommond_tv).performClick();
		CustomerDetailActivity d = Robolectric.buildActivity(CustomerDetailActivity.class, waitForStart(CustomerDetailActivity.class))
				.setup().get();
		final ListView timeline = d.findViewById(R.id.customer_detail_timeline_lv);
		waitFor(() -> timeline.getCount() == 3);
		assertEquals("孙丽|手机号：13900000001|2023-01-01|碧水花园二期", texts(d.getWindow().getDecorView(), R.id.customer_name_tv,
				R.id.customer_phone_tv, R.id.customer_signin_time_tv, R.id.customer_product_intent_tv));
		assertEquals("2023|01-01|推荐客户", event(timeline, 0));
		// The second event shares 2023 with the first, so its year header is hidden and reads "-".
		assertEquals("-|02-01|客户到访", event(timeline, 1));
		assertEquals("2024|01-01|成交", event(timeline, 2));
	}
}
